/*
 * Screen that shows only the wangjimima_layout layout and has no behavior of its own.
 */
package zhu.dingdong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Wangjimima extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wangjimima_layout);
    }
}
