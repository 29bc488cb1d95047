/*
 * Shows the answer text for one FAQ entry, picked by the integer "code" extra in the launching
 * Intent, and closes when the back area is tapped. onCreate reads the code before it inflates the
 * layout and calls initView, because initView's switch depends on it. initView pads the title row
 * by the status bar height and fills the detail text. Codes outside 1 to 11 leave the detail text
 * as the layout defines it.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;

public class FaqMessageActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private TextView text_detail;
    private RelativeLayout rel_back;
    private String titlename;
    /**
     * Question number from the "code" Intent extra; it is 0 when the extra is absent, and 0
     * matches no case in initView.
     */
    private int code;
    private LinearLayout rel_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView runs, since the switch there selects the text from this
        // value.
        code=getIntent().getIntExtra("code",0);
        setContentView(R.layout.activity_faqmessage);
        initView();
    }

    private void initView() {
        rel_title = (LinearLayout) this.findViewById(R.id.rel_title);
        // Top padding equal to the status bar height pushes the title row's content down so it
        // sits below the status bar area.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);
        title=(TextView)findViewById(R.id.title);
        text_detail=(TextView)findViewById(R.id.text_detail);
        rel_back=(RelativeLayout)findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        // Code n selects string resource ques n, e.g. code 3 shows R.string.ques3; any other value
        // matches no case and leaves text_detail untouched.
        switch (code){
            case 1:
                text_detail.setText(R.string.ques1);
                break;
            case 2:
                text_detail.setText(R.string.ques2);
                break;
            case 3:
                text_detail.setText(R.string.ques3);
                break;
            case 4:
                text_detail.setText(R.string.ques4);
                break;
            case 5:
                text_detail.setText(R.string.ques5);
                break;
            case 6:
                text_detail.setText(R.string.ques6);
                break;
            case 7:
                text_detail.setText(R.string.ques7);
                break;
            case 8:
                text_detail.setText(R.string.ques8);
                break;
            case 9:
                text_detail.setText(R.string.ques9);
                break;
            case 10:
                text_detail.setText(R.string.ques10);
                break;
            case 11:
                text_detail.setText(R.string.ques11);
                break;
        }

    }


    @Override
    public void onClick(View view) {
        // Only rel_back is given this listener, so in practice a click always finishes the screen
        // and returns to the previous one.
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            default:
                break;
        }

    }
}
