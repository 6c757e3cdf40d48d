/*
 * Process-wide static store for the phone description, the upgrade download path, the last
 * location (city, district, province, address, coordinates) and the user's profile and security
 * question and answer. Any part of the app can read and write the same values through the public
 * fields or the matching static getters and setters. The accessors add no checks or conversion.
 */
package cn.com.mp.util;

import java.text.DateFormat;

public class PubData {

	/**
	 * Reference fields stay null and the coordinates stay 0.0 until something sets them.
	 */
	public static String upinfo; //手机型号系统版本
	public static String downurl; //app升级下载路径
	public static String locationcity; //定位城市
	public static String district;  //区县
	public static String province;  //省份
	public static String locationaddress; //定位地址
	/**
	 * Holds a DateFormat object, not a time value, and the accessors pass it through unchanged.
	 */
	public static DateFormat  lastlocationdatetime; //上一次定位时间
	public static double latitude;  //纬度
	public static double longitude; //经度
	public static String  headportrait; //头像
	public static String mobile;
	public static String vest;
	public static String nickname; // 昵称
	public static String userid; // 用户ID
	public static String houseName; // 房屋名称
	public static String housePic; // 房屋图片
    public static String gender;
    /**
     * The only private field, so it can be reached only through getAddress and setAddress.
     */
    private static String address;
    public static String category;
    public static String question;
    public static String answer;

	/**
	 * Returns the same object it was given; nothing is copied.
	 */
	public static DateFormat getLastlocationdatetime() {
		return lastlocationdatetime;
	}
	public static void setLastlocationdatetime(DateFormat lastlocationdatetime) {
		PubData.lastlocationdatetime = lastlocationdatetime;
	}
	public static String getUpinfo() {
		return upinfo;
	}
	public static void setUpinfo(String upinfo) {
		PubData.upinfo = upinfo;
	}
	public static String getDownurl() {
		return downurl;
	}
	public static void setDownurl(String downurl) {
		PubData.downurl = downurl;
	}
	public static String getLocationcity() {
		return locationcity;
	}
	public static void setLocationcity(String locationcity) {
		PubData.locationcity = locationcity;
	}
	public static String getDistrict() {
		return district;
	}
	public static void setDistrict(String district) {
		PubData.district = district;
	}
	public static String getProvince() {
		return province;
	}
	public static void setProvince(String province) {
		PubData.province = province;
	}
	public static String getLocationaddress() {
		return locationaddress;
	}
	public static void setLocationaddress(String locationaddress) {
		PubData.locationaddress = locationaddress;
	}
	/**
	 * Reads 0.0 before any location has been stored, which cannot be told apart from a real zero
	 * coordinate.
	 */
	public static double getLatitude() {
		return latitude;
	}
	public static void setLatitude(double latitude) {
		PubData.latitude = latitude;
	}
	public static double getLongitude() {
		return longitude;
	}
	public static void setLongitude(double longitude) {
		PubData.longitude = longitude;
	}

    /**
     * Setters simply overwrite the shared value. A later call from any screen replaces what an
     * earlier one stored.
     */
    public static void setMobile(String mobile) {
        PubData.mobile = mobile;
    }

    public static void setVest(String vest) {
        PubData.vest = vest;
    }

    public static void setNickname(String nickname) {
        PubData.nickname = nickname;
    }

	public static String getHeadportrait() {
		return headportrait;
	}
	public static void setHeadportrait(String headportrait) {
		PubData.headportrait = headportrait;
	}

    public static String getMobile() {
        return mobile;
    }

    public static String getVest() {
        return vest;
    }

    public static String getNickname() {
        return nickname;
    }

	public static String getUserid() {
		return userid;
	}

	public static void setUserid(String userid) {
		PubData.userid = userid;
	}

	public static String getHouseName() {
		return houseName;
	}

	public static void setHouseName(String houseName) {
		PubData.houseName = houseName;
	}

	public static String getHousePic() {
		return housePic;
	}

	public static void setHousePic(String housePic) {
		PubData.housePic = housePic;
	}

	public static String getGender() {
		return gender;
	}

	public static void setGender(String gender) {
		PubData.gender = gender;
	}

	/**
	 * Returns null until setAddress has been called.
	 */
	public static String getAddress() {
		return address;
	}

	public static void setAddress(String address) {
		PubData.address = address;
	}

	public static String getCategory() {
		return category;
	}

	public static void setCategory(String category) {
		PubData.category = category;
	}

	public static String getQuestion() {
		return question;
	}

	public static void setQuestion(String question) {
		PubData.question = question;
	}

	public static String getAnswer() {
		return answer;
	}

	public static void setAnswer(String answer) {
		PubData.answer = answer;
	}
}
