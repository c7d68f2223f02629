// Stand-in for android.support.v4.app.ActivityCompat of the Android support library (support-v4);
// only the nested interface the project uses.
package android.support.v4.app;

public class ActivityCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
