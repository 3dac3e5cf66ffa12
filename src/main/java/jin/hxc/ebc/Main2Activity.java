/*
 * Shows a tappable no-network message while the device is offline and the main2 layout once it is
 * connected. A tap checks again and, if the device is connected, calls onCreate again so the main
 * layout replaces the message. If it is still offline, the tap does nothing.
 */
package jin.hxc.ebc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.litesuits.common.assist.Network;

public class Main2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Network.isConnected(this)) {
            setContentView(R.layout.layout_no_net);
            TextView tvNoNet = findViewById(R.id.view_no_net);
            tvNoNet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Network.isConnected(Main2Activity.this)) {
                        Main2Activity.this.onCreate(null);
                    }
                }
            });
        } else {
            setContentView(R.layout.activity_main2);
        }
    }
}
