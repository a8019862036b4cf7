/*
 * Shows the app's version on the About screen and offers a share chooser. onCreate reads
 * versionName from the package manager. showShareDialog builds a plain-text send intent from the
 * share_text string and starts it through the context it is given, so it does not need an About
 * screen on top.
 */
package zhu.dingdong;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The About screen: the app's name and version. showShareDialog lets the user share the app
 * from any screen.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_layout);
        // If the package lookup fails, the version stays empty and the label shows only its
        // prefix.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
    }

    //弹出系统的分享选择框
    public void showShareDialog(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text));
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
