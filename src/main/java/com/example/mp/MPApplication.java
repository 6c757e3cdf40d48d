package com.example.mp;

import android.app.Application;

public class MPApplication extends Application {

}
