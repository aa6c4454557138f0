/*
 * Turns the hub's registration and usage broadcasts into robot lifecycle broadcasts for this app,
 * or into replies back to the hub. Approval and refusal are forwarded as robot init and init-fail
 * broadcasts to this app's own package. Release and check-using requests are decided by the shared
 * Robot singleton's isInitialized state. An initialized robot gets an uninit broadcast to this
 * app, or the hub is told the app is still using it. An uninitialized robot answers the hub with a
 * released broadcast.
 */
package ipl.darsapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @brief IPL에서 예외적으로 제공하는 관리형 브로드케스트 수신 클래스
 */
public class RobotBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = "RobotBroadcastReceiver";
    /**
     * Only the released and using-currently replies go to this package; init, init-fail and uninit
     * go to this app's own package.
     */
    private final static String TotalAppPackageName = "global.ipl.daris.t1.ijinihub";

    /**
     * onReceive handles the registered, register-refused, request-release and check-using actions,
     * and it sends the robot init, init-fail, uninit, released and using-currently actions.
     */
    private static final String ACTION_REQUEST_REGISTER = "global.ipl.iop.request.register";
    private static final String ACTION_REGISTERED = "global.ipl.iop.registered";
    private static final String ACTION_REGISTER_REFUSED = "global.ipl.iop.register.refused";
    private static final String ACTION_REQUEST_RELEASE = "global.ipl.iop.request.release";
    private static final String ACTION_RELEASED = "global.ipl.iop.released";
    private static final String ACTION_CHECK_USING = "global.ipl.iop.check.using";
    private static final String ACTION_USING_CURRENTLY = "global.ipl.iop.using.currently";
    private static final String ACTION_ROBOT_INIT = "action.robot.init";
    private static final String ACTION_ROBOT_UNINIT = "action.robot.uninit";
    private static final String ACTION_ROBOT_INIT_FAIL = "action.robot.init.fail";
    private static final String ACTION_REQUEST_UNREGISTER = "global.ipl.iop.request.unregister";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.d(TAG, "onReceive action : " + action);
        switch (action) {
            case ACTION_REGISTERED:
                long clientId = intent.getLongExtra("client_id", 0);
                Intent initIntent = new Intent();
                // Setting the package limits delivery to receivers inside this app, so other apps
                // never see the init broadcast.
                initIntent.setPackage(context.getApplicationContext().getPackageName());
                initIntent.setAction(ACTION_ROBOT_INIT);
                initIntent.putExtra("client_id", (int) clientId);
                // Without this flag, a package in the stopped state would not receive the
                // broadcast.
                initIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.getApplicationContext().sendBroadcast(initIntent);
                break;
            case ACTION_REGISTER_REFUSED:
                Intent initFailIntent = new Intent();
                initFailIntent.setPackage(context.getApplicationContext().getPackageName());
                initFailIntent.setAction(ACTION_ROBOT_INIT_FAIL);
                // The value is copied through unchanged; if the extra is absent, the forwarded
                // extra is null.
                String currentUsingApp = intent.getStringExtra("current_using_app");
                initFailIntent.putExtra("current_using_app", currentUsingApp);
                initFailIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                context.getApplicationContext().sendBroadcast(initFailIntent);
                break;
            case ACTION_REQUEST_RELEASE:
                Robot robot = Robot.getInstance(context);
                // A robot that is still initialized is not reported as released here; this app
                // gets an uninit broadcast instead. Only an uninitialized robot makes the hub
                // receive the released reply at once.
                if (robot.isInitialized()) {
                    Intent uninitIntent = new Intent();
                    uninitIntent.setPackage(context.getApplicationContext().getPackageName());
                    uninitIntent.setAction(ACTION_ROBOT_UNINIT);
                    String currentUsingAppForRelease = intent.getStringExtra("current_using_app");
                    uninitIntent.putExtra("current_using_app", currentUsingAppForRelease);
                    uninitIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.getApplicationContext().sendBroadcast(uninitIntent);
                } else {
                    Intent releaseIntent = new Intent();
                    releaseIntent.setPackage(TotalAppPackageName);
                    releaseIntent.setAction(ACTION_RELEASED);
                    // The reply names this app by its package name, read from the application
                    // context.
                    releaseIntent.putExtra("package_name", context.getApplicationContext().getPackageName());
                    releaseIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.getApplicationContext().sendBroadcast(releaseIntent);
                }
                break;
            case ACTION_CHECK_USING:
                Robot checkRobot = Robot.getInstance(context);
                // Each check-using request gets exactly one reply to the hub: using-currently if
                // the robot is initialized, otherwise released.
                if (checkRobot.isInitialized()) {
                    Intent usingIntent = new Intent();
                    usingIntent.setPackage(TotalAppPackageName);
                    usingIntent.setAction(ACTION_USING_CURRENTLY);
                    usingIntent.putExtra("package_name", context.getApplicationContext().getPackageName());
                    usingIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.getApplicationContext().sendBroadcast(usingIntent);
                } else {
                    Intent releaseIntent = new Intent();
                    releaseIntent.setPackage(TotalAppPackageName);
                    releaseIntent.setAction(ACTION_RELEASED);
                    releaseIntent.putExtra("package_name", context.getApplicationContext().getPackageName());
                    releaseIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.getApplicationContext().sendBroadcast(releaseIntent);
                }
                break;
            // Any other action, including the ones this receiver sends itself, is ignored.
            default:
                break;
        }
    }
}
