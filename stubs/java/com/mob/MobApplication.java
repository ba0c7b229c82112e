// Stand-in for the MobSDK base (com.mob): the Application the app extends; it adds nothing.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
