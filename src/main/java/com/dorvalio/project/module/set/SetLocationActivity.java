/*
 * Lets the user pick one or more districts from a fixed grid of buttons and saves the choice as a
 * comma-separated list of two-digit codes under the "location" preference. Each district is a
 * Button paired with a tick ImageView. The tick's visibility is the on-screen selected state, and
 * locationList holds the same choice as codes that each carry a trailing comma. On creation the
 * saved codes are loaded into the list and their buttons marked, and a one-off location fix can
 * add the current district. Nothing is written back until the commit button joins the list and
 * strips its last comma.
 */
package com.dorvalio.project.module.set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dorvalio.base.BaseTopBottomActivity;
import com.dorvalio.project.common.Constants;
import com.dorvalio.project.module.R;
import com.dorvalio.project.utils.Preferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SetLocationActivity extends BaseTopBottomActivity implements
        View.OnClickListener {
    /**
     * District buttons, one per code from 01 to 17, plus the top-left menu button and the commit
     * button; setListener wires every one of them to this activity's onClick.
     */
    private Button axure_base_top_leftbtn, hp_bt, xh_bt, ja_bt, cn_bt, pt_bt,
            zb_bt, hk_bt, yp_bt, mh_bt, bs_bt, commit_bt,jd_bt,puxq_bt,sj_bt,qp_bt,js_bt,fx_bt,cm_bt;
    private String location;
    private boolean isZhiXin = true;
    /**
     * Tick images, paired with the buttons above by their shared prefix; a shown tick is what the
     * toggling initButton reads as "selected".
     */
    private ImageView hp_iv, xh_iv, ja_iv, cn_iv, pt_iv, zb_iv, hk_iv, yp_iv,
            mh_iv, bs_iv,jd_iv,puxq_iv,sj_iv,qp_iv,js_iv,fx_iv,cm_iv;
    /**
     * Code of the district last matched by the location listener, kept without the trailing comma
     * that entries in locationList carry.
     */
    private String county = "";
    Context mContext;
    private TextView axure_base_top_title;
    /**
     * Selected codes in "NN," form, such as "01," and "12,", kept in the order they were chosen.
     * It is created in findViews, so nothing may use it before that call.
     */
    private List<String> locationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before setListener and initButton, because it binds every view they
        // touch and creates the empty locationList that initButton fills.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_location);
        // Turns off Umeng's automatic activity timing, so the manual onPageStart and onPageEnd
        // calls in onResume and onPause do the page tracking.
        MobclickAgent.openActivityDurationTrack(false);
        mContext = this;
        findViews();

        location = Preferences.getPrefer(getBaseContext())
                .getString("location", "");
        setListener();
        // The listener selects the detected district through initButton2, then stops the client
        // itself once a result with a district arrives.
        mLocationClient.registerLocationListener(new MyLocationListenner());
        mLocationClient.start();
        // Asks for a fix only once the client reports it has started; the result comes back
        // through MyLocationListenner.onReceiveLocation.
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.requestLocation();
        // Restores the previously saved selection into locationList and onto the buttons.
        initButton();

    }

    // Restores the saved selection: codes are stored comma-separated, each kept with a trailing ","
    private void initButton() {
        // Appending a comma makes the last code end in "," like the others, so the contains checks
        // below look for whole codes. For example, a stored "01,12" becomes "01,12,", which
        // contains "12," but not "02,".
        String lac=Preferences.getPrefer(getBaseContext()).getString("location", "")+",";
        // split drops trailing empty strings. So "01,12," yields ["01","12"], and an empty saved
        // value (just ",") yields no entries, which leaves the list empty.
        String[] la=lac.split(",");
        for(int i=0;i<la.length;i++){
            System.out.println("l:"+la[i]);
            // Puts each code back in "NN," form. When the checks below mark the same buttons,
            // listAdd finds these entries already present and does not add them again.
            locationList.add(la[i]+",");
        }
        // Codes are checked in numeric order, and each match marks its button through the same
        // toggle that a click uses.
        if(lac.contains("01,")){
            initButton(hp_bt, hp_iv);
        }
        if(lac.contains("02,")){
            initButton(xh_bt, xh_iv);
        }
        if(lac.contains("03,")){
            initButton(cn_bt, cn_iv);
        }
        if(lac.contains("04,")){
            initButton(ja_bt, ja_iv);
        }
        if(lac.contains("05,")){
            initButton(pt_bt, pt_iv);
        }
        if(lac.contains("06,")){
            initButton(zb_bt, zb_iv);
        }
        if(lac.contains("07,")){
            initButton(hk_bt, hk_iv);
        }
        if(lac.contains("08,")){
            initButton(yp_bt, yp_iv);
        }
        if(lac.contains("09,")){
            initButton(mh_bt, mh_iv);
        }
        if(lac.contains("10,")){
            initButton(bs_bt, bs_iv);
        }
        if(lac.contains("11,")){
            initButton(jd_bt, jd_iv);
        }
        if(lac.contains("12,")){
            initButton(puxq_bt, puxq_iv);
        }
        if(lac.contains("13,")){
            initButton(js_bt, js_iv);
        }
        if(lac.contains("14,")){
            initButton(sj_bt, sj_iv);
        }
        if(lac.contains("15,")){
            initButton(qp_bt, qp_iv);
        }
        if(lac.contains("16,")){
            initButton(fx_bt, fx_iv);
        }
        if(lac.contains("17,")){
            initButton(cm_bt, cm_iv);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the commit button writes to preferences. District buttons change the selection in
        // memory only, and the left button opens the sliding menu supplied by the base class.
        switch (v.getId()) {
            case R.id.commit_bt:
                // With nothing selected, the user is told that no district was chosen and the
                // saved value is cleared.
                if (locationList.size() == 0) {
                    // Saving an empty string means initButton restores no selection next time.
                    Toast.makeText(this, "您还没有选择区县", Toast.LENGTH_SHORT).show();
                    Preferences.getPrefer(getBaseContext()).putString("location", "");
                } else {
                    // Joins the codes in selection order, so ["12,","01,"] gives "12,01,". Cutting
                    // the final character then stores "12,01". The list is non-empty on this
                    // branch, so the string has at least three characters and the substring end
                    // never goes below zero.
                    StringBuffer sb=new StringBuffer();
                    for(int i=0;i<locationList.size();i++){
                        sb.append(locationList.get(i));
                    }
                    System.out.println("sb:"+sb.toString());
                    System.out.println("sb:"+sb.toString().substring(0, sb.toString().length()-1));
                    Preferences.getPrefer(getBaseContext()).putString("location", sb.toString().substring(0, sb.toString().length()-1));

                    // Confirms the save with a short "saved" toast.
                    Toast.makeText(this, "已保存", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.hp_bt:
                initButton(hp_bt, hp_iv);
                break;
            case R.id.xh_bt:
                initButton(xh_bt, xh_iv);
                break;
            case R.id.ja_bt:
                initButton(ja_bt, ja_iv);
                break;
            case R.id.cn_bt:
                initButton(cn_bt, cn_iv);
                break;
            case R.id.pt_bt:
                initButton(pt_bt, pt_iv);
                break;
            case R.id.zb_bt:
                initButton(zb_bt, zb_iv);
                break;
            case R.id.hk_bt:
                initButton(hk_bt, hk_iv);
                break;
            case R.id.yp_bt:
                initButton(yp_bt, yp_iv);
                break;
            case R.id.puxq_bt:
                initButton(puxq_bt, puxq_iv);
                break;
            case R.id.bs_bt:
                initButton(bs_bt, bs_iv);
                break;
            case R.id.jd_bt:
                initButton(jd_bt, jd_iv);
                break;
            case R.id.sj_bt:
                initButton(sj_bt, sj_iv);
                break;
            case R.id.qp_bt:
                initButton(qp_bt, qp_iv);
                break;
            case R.id.mh_bt:
                initButton(mh_bt, mh_iv);
                break;
            case R.id.js_bt:
                initButton(js_bt, js_iv);
                break;
            case R.id.fx_bt:
                initButton(fx_bt, fx_iv);
                break;
            case R.id.cm_bt:
                initButton(cm_bt, cm_iv);
                break;
            case R.id.axure_base_top_leftbtn:
                slidingMenu.openLeft();
                break;
        }
    }

    /**
     * This toggles the district: the visibility of the tick image decides whether it is selected.
     * A second call on the same pair undoes the first, whether it comes from a click or the
     * restore step.
     */
    private void initButton(Button button, ImageView imageview) {
        // The tick and the list are changed together in both branches, so locationList keeps
        // mirroring which ticks are shown.
        if (imageview.isShown()) {
            button.setBackgroundResource(R.drawable.diqu_weixuan);
            button.setTextColor(getResources().getColor(R.color.black));
            Toast.makeText(this, button.getText().toString(), Toast.LENGTH_SHORT).show();
            imageview.setVisibility(View.GONE);
            listRemove(button);
        } else {
            button.setBackgroundResource(R.drawable.diqu_xuanzhe);
            button.setTextColor(getResources().getColor(R.color.white));
            Toast.makeText(this, button.getText().toString(), Toast.LENGTH_SHORT).show();
            imageview.setVisibility(View.VISIBLE);
            listAdd(button);
        }
    }

    /**
     * Maps the button's label back to its code by substring match and removes that code. The chain
     * ends at the first branch whose label matches and whose code is present. A label with no
     * entry here leaves the list unchanged.
     */
    private void listRemove(Button button) {
        if (button.getText().toString().contains("黄浦")&&locationList.contains("01,")) {
            locationList.remove("01,");
        } else if (button.getText().toString().contains("徐汇")&&locationList.contains("02,")) {
            locationList.remove("02,");
        } else if (button.getText().toString().contains("静安")&&locationList.contains("04,")) {
            locationList.remove("04,");
        } else if (button.getText().toString().contains("长宁")&&locationList.contains("03,")) {
            locationList.remove("03,");
        } else if (button.getText().toString().contains("普陀")&&locationList.contains("05,")) {
            locationList.remove("05,");
        } else if (button.getText().toString().contains("闸北")&&locationList.contains("06,")) {
            locationList.remove("06,");
        } else if (button.getText().toString().contains("虹口")&&locationList.contains("07,")) {
            locationList.remove("07,");
        } else if (button.getText().toString().contains("杨浦")&&locationList.contains("08,")) {
            locationList.remove("08,");
        } else if (button.getText().toString().contains("浦东新区")&&locationList.contains("12,")) {
            locationList.remove("12,");
        } else if (button.getText().toString().contains("宝山")&&locationList.contains("10,")) {
            locationList.remove("10,");
        } else if (button.getText().toString().contains("嘉定")&&locationList.contains("11,")) {
            locationList.remove("11,");
        } else if (button.getText().toString().contains("松江")&&locationList.contains("14,")) {
            locationList.remove("14,");
        } else if (button.getText().toString().contains("青浦")&&locationList.contains("15,")) {
            locationList.remove("15,");
        } else if (button.getText().toString().contains("闵行")&&locationList.contains("09,")) {
            locationList.remove("09,");
        } else if (button.getText().toString().contains("金山")&&locationList.contains("13,")) {
            locationList.remove("13,");
        } else if (button.getText().toString().contains("奉贤")&&locationList.contains("16,")) {
            locationList.remove("16,");
        } else if (button.getText().toString().contains("崇明")&&locationList.contains("17,")) {
            locationList.remove("17,");
        }
        // Logs the list size after removal, together with the label that was toggled off.
        System.out.println("locationList:"+locationList.size()+"-"+button.getText().toString());
    }

    /**
     * Mirror of listRemove that adds the label's code only when it is absent. A code already
     * placed in the list by the restore step, an earlier click or the location listener is
     * therefore not added a second time.
     */
    private void listAdd(Button button) {
        if (button.getText().toString().contains("黄浦")&&!locationList.contains("01,")) {
            locationList.add("01,");
        } else if (button.getText().toString().contains("徐汇")&&!locationList.contains("02,")) {
            locationList.add("02,");
        } else if (button.getText().toString().contains("静安")&&!locationList.contains("04,")) {
            locationList.add("04,");
        } else if (button.getText().toString().contains("长宁")&&!locationList.contains("03,")) {
            locationList.add("03,");
        } else if (button.getText().toString().contains("普陀")&&!locationList.contains("05,")) {
            locationList.add("05,");
        } else if (button.getText().toString().contains("闸北")&&!locationList.contains("06,")) {
            locationList.add("06,");
        } else if (button.getText().toString().contains("虹口")&&!locationList.contains("07,")) {
            locationList.add("07,");
        } else if (button.getText().toString().contains("杨浦")&&!locationList.contains("08,")) {
            locationList.add("08,");
        } else if (button.getText().toString().contains("浦东新区")&&!locationList.contains("12,")) {
            locationList.add("12,");
        } else if (button.getText().toString().contains("宝山")&&!locationList.contains("10,")) {
            locationList.add("10,");
        } else if (button.getText().toString().contains("嘉定")&&!locationList.contains("11,")) {
            locationList.add("11,");
        } else if (button.getText().toString().contains("松江")&&!locationList.contains("14,")) {
            locationList.add("14,");
        } else if (button.getText().toString().contains("青浦")&&!locationList.contains("15,")) {
            locationList.add("15,");
        } else if (button.getText().toString().contains("闵行")&&!locationList.contains("09,")) {
            locationList.add("09,");
        } else if (button.getText().toString().contains("金山")&&!locationList.contains("13,")) {
            locationList.add("13,");
        } else if (button.getText().toString().contains("奉贤")&&!locationList.contains("16,")) {
            locationList.add("16,");
        } else if (button.getText().toString().contains("崇明")&&!locationList.contains("17,")) {
            locationList.add("17,");
        }
        System.out.println("locationList:"+locationList.size()+"+"+button.getText().toString());
    }

    /**
     * Unlike initButton, this only selects and never deselects, and it shows no toast.
     */
    private void initButton2(Button button, ImageView imageview) {
        // Sets the same selected background, white text and visible tick that the toggling
        // initButton uses, so both paths look identical on screen.
        button.setBackgroundResource(R.drawable.diqu_xuanzhe);
        button.setTextColor(getResources().getColor(R.color.white));
        imageview.setVisibility(View.VISIBLE);
        // If the detected district was already restored from storage, listAdd finds its code
        // present and the list stays as it was.
        listAdd(button);
    }




    @Override
    protected void findViews() {
        axure_base_top_title = (TextView) findViewById(R.id.axure_base_top_title);
        locationList=new ArrayList<>();
        axure_base_top_leftbtn = (Button) findViewById(R.id.axure_base_top_leftbtn);
        hp_bt = (Button) findViewById(R.id.hp_bt);
        xh_bt = (Button) findViewById(R.id.xh_bt);
        ja_bt = (Button) findViewById(R.id.ja_bt);
        cn_bt = (Button) findViewById(R.id.cn_bt);
        pt_bt = (Button) findViewById(R.id.pt_bt);
        zb_bt = (Button) findViewById(R.id.zb_bt);
        yp_bt = (Button) findViewById(R.id.yp_bt);
        puxq_bt = (Button) findViewById(R.id.puxq_bt);
        bs_bt = (Button) findViewById(R.id.bs_bt);
        jd_bt = (Button) findViewById(R.id.jd_bt);
        sj_bt = (Button) findViewById(R.id.sj_bt);
        qp_bt = (Button) findViewById(R.id.qp_bt);
        mh_bt = (Button) findViewById(R.id.mh_bt);
        js_bt = (Button) findViewById(R.id.js_bt);
        fx_bt = (Button) findViewById(R.id.fx_bt);
        cm_bt = (Button) findViewById(R.id.cm_bt);
        hk_bt = (Button) findViewById(R.id.hk_bt);
        commit_bt = (Button) findViewById(R.id.commit_bt);

        hp_iv = (ImageView) findViewById(R.id.hp_iv);
        xh_iv = (ImageView) findViewById(R.id.xh_iv);
        ja_iv = (ImageView) findViewById(R.id.ja_iv);
        cn_iv = (ImageView) findViewById(R.id.cn_iv);
        pt_iv = (ImageView) findViewById(R.id.pt_iv);
        zb_iv = (ImageView) findViewById(R.id.zb_iv);
        yp_iv = (ImageView) findViewById(R.id.yp_iv);
        puxq_iv = (ImageView) findViewById(R.id.puxq_iv);
        bs_iv = (ImageView) findViewById(R.id.bs_iv);
        jd_iv = (ImageView) findViewById(R.id.jd_iv);
        sj_iv = (ImageView) findViewById(R.id.sj_iv);
        qp_iv = (ImageView) findViewById(R.id.qp_iv);
        mh_iv = (ImageView) findViewById(R.id.mh_iv);
        js_iv = (ImageView) findViewById(R.id.js_iv);
        fx_iv = (ImageView) findViewById(R.id.fx_iv);
        cm_iv = (ImageView) findViewById(R.id.cm_iv);
        hk_iv = (ImageView) findViewById(R.id.hk_iv);
    }

    @Override
    protected void setListener() {
        // Also sets the screen title, which reads "set district". Every district button and the
        // commit button share one onClick, which tells them apart by view id.
        axure_base_top_title.setText("设置区县");
        axure_base_top_leftbtn.setOnClickListener(this);
        hp_bt.setOnClickListener(this);
        xh_bt.setOnClickListener(this);
        ja_bt.setOnClickListener(this);
        cn_bt.setOnClickListener(this);
        pt_bt.setOnClickListener(this);
        zb_bt.setOnClickListener(this);
        yp_bt.setOnClickListener(this);
        puxq_bt.setOnClickListener(this);
        jd_bt.setOnClickListener(this);
        sj_bt.setOnClickListener(this);
        qp_bt.setOnClickListener(this);
        mh_bt.setOnClickListener(this);
        js_bt.setOnClickListener(this);
        fx_bt.setOnClickListener(this);
        cm_bt.setOnClickListener(this);
        hk_bt.setOnClickListener(this);
        bs_bt.setOnClickListener(this);
        commit_bt.setOnClickListener(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Page-level tracking is started here and ended in onPause, which is needed because
        // onCreate turned automatic activity tracking off.
        MobclickAgent.onPageStart("SetLocationActivity");
        MobclickAgent.onResume(this);
        // Records this screen as the current page in the shared static field Constants.PAGE.
        Constants.PAGE = "district";
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetLocationActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location client when the screen goes away, which covers the case where no
        // result with a district ever arrived and the listener never stopped it.
        mLocationClient.stop();
    }

    /**
     * This maps the reported district name to the same codes used for storage. It selects the
     * first match through initButton2, so a district already restored from storage stays
     * selected, then stops further updates.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result, or one without a district, returns before the stop call, so the
            // client is left running for a later result.
            if (location == null || location.getDistrict() == null) {
                return;
            }

            // Each branch sets the code and then selects the matching button. The codes are the
            // same ones listAdd and the restore step use, so a detected district is saved exactly
            // like a clicked one.
            if (location.getDistrict().contains("黄浦")) {
                county = "01";
                initButton2(hp_bt, hp_iv);
            } else if (location.getDistrict().contains("徐汇")) {
                county = "02";
                initButton2(xh_bt, xh_iv);
            } else if (location.getDistrict().contains("静安")) {
                county = "04";
                initButton2(ja_bt, ja_iv);
            } else if (location.getDistrict().contains("长宁")) {
                county = "03";
                initButton2(cn_bt, cn_iv);
            } else if (location.getDistrict().contains("普陀")) {
                county = "05";
                initButton2(pt_bt, pt_iv);
            } else if (location.getDistrict().contains("闸北")) {
                county = "06";
                initButton2(zb_bt, zb_iv);
            } else if (location.getDistrict().contains("虹口")) {
                county = "07";
                initButton2(hk_bt, hk_iv);
            } else if (location.getDistrict().contains("杨浦")) {
                county = "08";
                initButton2(yp_bt, yp_iv);
            } else if (location.getDistrict().contains("浦东新区")||location.getDistrict().contains("浦东")) {
                county = "12";
                initButton2(puxq_bt, puxq_iv);
            } else if (location.getDistrict().contains("宝山")) {
                county = "10";
                initButton2(bs_bt, bs_iv);
            } else if (location.getDistrict().contains("嘉定")) {
                county = "11";
                initButton2(jd_bt, jd_iv);
            } else if (location.getDistrict().contains("松江")) {
                county = "14";
                initButton2(sj_bt, sj_iv);
            } else if (location.getDistrict().contains("青浦")) {
                county = "15";
                initButton2(qp_bt, qp_iv);
            } else if (location.getDistrict().contains("闵行")) {
                county = "09";
                initButton2(mh_bt, mh_iv);
            } else if (location.getDistrict().contains("金山")) {
                county = "13";
                initButton2(js_bt, js_iv);
            } else if (location.getDistrict().contains("奉贤")) {
                county = "16";
                initButton2(fx_bt, fx_iv);
            } else if (location.getDistrict().contains("崇明")) {
                county = "17";
                initButton2(cm_bt, cm_iv);
            } else {
                Toast.makeText(SetLocationActivity.this, "您不在上海", Toast.LENGTH_SHORT).show();
            }
            // Runs after every result that has a district, matched or not, so the client is
            // stopped after the first such result.
            mLocationClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
