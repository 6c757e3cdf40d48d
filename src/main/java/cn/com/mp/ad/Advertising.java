package cn.com.mp.ad;

/**
 * An advertisement slot. The screens only allocate arrays of it while reading the ads list, and
 * keep no data in it.
 */
public class Advertising {
}
