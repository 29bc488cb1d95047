/*
 * Shows eleven question rows and opens FaqMessageActivity for the one tapped. initView finds each
 * row and registers this activity as its click listener. onClick matches the view id and passes
 * the row's number, 1 to 11, as the "code" extra; the back row closes the screen instead. The
 * receiving screen gets only that number.
 */
package scale.bt.android.com.fingerprint_lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import scale.bt.android.com.fingerprint_lock.R;
import scale.bt.android.com.fingerprint_lock.application.ScaleApplication;
import scale.bt.android.com.fingerprint_lock.base.BaseActivity;

public class FaqActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rel_back;

    /**
     * Title bar, padded down by the status bar height in initView.
     */
    private LinearLayout rel_title;
    /**
     * Question rows, numbered 1 to 11 to match both their view ids and the code each one sends.
     */
    private RelativeLayout ques1_title;
    private RelativeLayout ques2_title;
    private RelativeLayout ques3_title;
    private RelativeLayout ques4_title;
    private RelativeLayout ques5_title;
    private RelativeLayout ques6_title;
    private RelativeLayout ques7_title;
    private RelativeLayout ques8_title;
    private RelativeLayout ques9_title;
    private RelativeLayout ques10_title;
    private RelativeLayout ques11_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initView();
    }


    /**
     * Every row must exist in activity_faq, since each findViewById result is used at once for
     * setOnClickListener and a missing one would throw a NullPointerException.
     */
    private void initView() {
        rel_title = (LinearLayout) findViewById(R.id.rel_title);
        // Keeps the title row clear of the status bar.
        rel_title.setPadding(0, ScaleApplication.getInstance().getStatusBarHeight(), 0, 0);

        ques1_title = (RelativeLayout) findViewById(R.id.ques1_title);
        ques2_title = (RelativeLayout) findViewById(R.id.ques2_title);
        ques3_title = (RelativeLayout) findViewById(R.id.ques3_title);
        ques4_title = (RelativeLayout) findViewById(R.id.ques4_title);
        ques5_title = (RelativeLayout) findViewById(R.id.ques5_title);
        ques6_title = (RelativeLayout) findViewById(R.id.ques6_title);
        ques7_title = (RelativeLayout) findViewById(R.id.ques7_title);
        ques8_title = (RelativeLayout) findViewById(R.id.ques8_title);
        ques9_title = (RelativeLayout) findViewById(R.id.ques9_title);
        ques10_title = (RelativeLayout) findViewById(R.id.ques10_title);
        ques11_title = (RelativeLayout) findViewById(R.id.ques11_title);
        // All eleven rows and the back row share this activity as listener, so onClick tells them
        // apart by view id.
        ques1_title.setOnClickListener(this);
        ques2_title.setOnClickListener(this);
        ques3_title.setOnClickListener(this);
        ques4_title.setOnClickListener(this);
        ques5_title.setOnClickListener(this);
        ques6_title.setOnClickListener(this);
        ques7_title.setOnClickListener(this);
        ques8_title.setOnClickListener(this);
        ques9_title.setOnClickListener(this);
        ques10_title.setOnClickListener(this);
        ques11_title.setOnClickListener(this);

        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each question case builds its own intent with a fixed code; tapping ques7_title, for
        // example, starts FaqMessageActivity with code 7.
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            // The code sent always equals the number in the row's id, so adding a row means a new
            // id, field, listener and case with the next number.
            case R.id.ques1_title:
                Intent intent1 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent1.putExtra("code", 1);
                startActivity(intent1);
                break;
            case R.id.ques2_title:
                Intent intent2 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent2.putExtra("code", 2);
                startActivity(intent2);
                break;
            case R.id.ques3_title:
                Intent intent3 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent3.putExtra("code", 3);
                startActivity(intent3);
                break;
            case R.id.ques4_title:
                Intent intent4 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent4.putExtra("code", 4);
                startActivity(intent4);
                break;
            case R.id.ques5_title:
                Intent intent5 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent5.putExtra("code", 5);
                startActivity(intent5);
                break;
            case R.id.ques6_title:
                Intent intent6 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent6.putExtra("code", 6);
                startActivity(intent6);
                break;
            case R.id.ques7_title:
                Intent intent7 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent7.putExtra("code", 7);
                startActivity(intent7);
                break;
            case R.id.ques8_title:
                Intent intent8 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent8.putExtra("code", 8);
                startActivity(intent8);
                break;
            case R.id.ques9_title:
                Intent intent9 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent9.putExtra("code", 9);
                startActivity(intent9);
                break;
            case R.id.ques10_title:
                Intent intent10 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent10.putExtra("code", 10);
                startActivity(intent10);
                break;
            case R.id.ques11_title:
                Intent intent11 = new Intent(FaqActivity.this, FaqMessageActivity.class);
                intent11.putExtra("code", 11);
                startActivity(intent11);
                break;
        }
    }


}
