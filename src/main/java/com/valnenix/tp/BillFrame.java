/*
 * Shows one month of the current user's transactions as day headers, each followed by its trade
 * rows, with income and spending totals on top. The constructor inflates the layout, sets
 * yearMonth to the current month and wires two buttons that move it back or forward one month.
 * Each button and every onResume then call showList. showList clears the screen, fetches the month
 * on a worker thread through BaseDataService.transactionList, and posts the drawing back to
 * mHandler, where a reply is drawn only if yearMonth still names its month. getDateStr supplies
 * the yesterday and day-before-yesterday strings used to label day headers.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.DensityUtil;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.RoundAngleImageView;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.vte.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a WindowsBase, the frame is itself the container: the constructor adds the inflated
 * frame_bill layout to it, and onResume is overridden to reload the list each time the frame
 * resumes.
 */
public class BillFrame extends WindowsBase {

    private Handler mHandler = new Handler();
    private Activity act;
    private ProgressDialogEx progressDlgEx;
    private LayoutInflater factory;
    private LinearLayout layoutBill_have;
    private LinearLayout layoutBill_main;
    private TextView tvBill_empty;
    private TextView tvBill_left;
    private TextView tvBill_right;
    /**
     * sdf gives full yyyy-MM-dd dates, compared against each day's createTime. sdfNY gives the
     * yyyy-MM text kept in yearMonth and sent to the server.
     */
    SimpleDateFormat sdf;
    SimpleDateFormat sdfNY;
    private TextView tvBill_time;
    /**
     * Month on screen as yyyy-MM text. It is set in the constructor and by the two buttons, and
     * the posted runnable compares it with the month its reply was fetched for.
     */
    private String yearMonth;
    private List listview = new ArrayList();
    private List listtype = new ArrayList();

    public BillFrame(Context context) {
        super(context);
        // The context must be an Activity, or this cast throws. act is later passed to DialogUtils
        // and showTishiText to show messages.
        act = (Activity) context;
        progressDlgEx = new ProgressDialogEx(context, mHandler);

        factory = LayoutInflater.from(context);

        LinearLayout layout = (LinearLayout) factory.inflate(R.layout.frame_bill, null);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // These lookups work only because the inflated layout was added to this frame on the line
        // above, so findViewById can search it.
        this.layoutBill_have = (LinearLayout) findViewById(R.id.layoutBill_have);
        this.layoutBill_main = (LinearLayout) findViewById(R.id.layoutBill_main);
        this.tvBill_empty = (TextView) findViewById(R.id.tvBill_empty);
        this.tvBill_left = (TextView) findViewById(R.id.tvBill_left);
        this.tvBill_right = (TextView) findViewById(R.id.tvBill_right);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdfNY = new SimpleDateFormat("yyyy-MM");
        tvBill_time = (TextView) findViewById(R.id.tvBill_time);
        // The frame opens on the current month, but nothing is fetched until showList runs from
        // onResume or a button.
        yearMonth = sdfNY.format(new Date());
        tvBill_time.setText(yearMonth);

        TextView btBill_before = (TextView) findViewById(R.id.btBill_before);
        btBill_before.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // Parsing yyyy-MM yields the first day of that month, so adding or removing
                    // one month never skips a month. Calendar carries the year, so stepping back
                    // from January gives December of the year before.
                    calendar.setTime(sdfNY.parse(yearMonth));
                    calendar.add(Calendar.MONTH, -1);
                    Date date = calendar.getTime();
                    yearMonth = sdfNY.format(date);
                    tvBill_time.setText(yearMonth);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // showList runs even if parsing failed. In that case yearMonth is unchanged and
                // the same month is simply fetched again.
                showList();
            }
        });

        TextView btBill_next = (TextView) findViewById(R.id.btBill_next);
        btBill_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdfNY.parse(yearMonth));
                    // Stepping forward from December gives January of the next year. No upper
                    // limit is applied, so months after the current one can be requested.
                    calendar.add(Calendar.MONTH, +1);
                    Date date = calendar.getTime();
                    yearMonth = sdfNY.format(date);
                    tvBill_time.setText(yearMonth);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                showList();
            }
        });

    }

    /**
     * Called from onResume and from both month buttons. Several calls may overlap, since each
     * starts its own thread.
     */
    private void showList() {
        // The request runs on a worker thread. Every view change is posted to mHandler, which was
        // created on the thread that built this frame. yearMonth is read when showList is called,
        // and a reply for a month no longer shown is dropped. The old month's rows and totals are
        // cleared first, so a failed request leaves none of them under the new title.
        final String month = yearMonth;
        layoutBill_main.removeAllViews();
        tvBill_empty.setVisibility(View.GONE);
        tvBill_left.setText("");
        tvBill_right.setText("");
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The progress dialog is opened from the worker thread. The finally block
                    // closes it on every path through this try.
                    progressDlgEx.simpleModeShowHandleThread();

                    // The month argument is the yyyy-MM text captured above, not the live field,
                    // so a later button press cannot change what this request asks for.
                    JSONObject jsobj = BaseDataService.transactionList(Data.getInstance().userId, month);
                    // getInt and getString throw JSONException if a key is absent. msg is read
                    // even on success, so a reply missing msg goes to the data-error message.
                    int code = jsobj.getInt("code");
                    String message = jsobj.getString("msg");
                    // The totals are read only when code is 100, so an error reply without them
                    // still shows its message.
                    if (code == 100) {
                        // Totals are kept as the server's strings and only prefixed with + and -
                        // when shown.
                        String totleZhicu = jsobj.getString("totleZhicu");
                        String totleShou = jsobj.getString("totleShou");
                        JSONArray results = jsobj.getJSONArray("results");
                        // The posted runnable runs later on mHandler's thread, outside this try.
                        // The catch blocks and the finally cover only the request and the reading
                        // of code, msg, totals and results.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!month.equals(yearMonth)) {
                                    return;
                                }
                                // Today is taken from the device clock when the reply is drawn,
                                // not when the request was sent.
                                String daytimeNow = sdf.format(new Date());
                                // With getDateStr these are plain yyyy-MM-dd strings, so the
                                // labels below match by exact string equality with createTime.
                                String yesterday = getDateStr(daytimeNow, -1);
                                String dayBeforeYesterday = getDateStr(daytimeNow, -2);

                                tvBill_left.setText("+" + totleShou);
                                tvBill_right.setText("-" + totleZhicu);
                                List list = JsonUtils.parseJsonArray(results);

                                // Clearing again here matters when two replies for the same month
                                // both pass the check above. The second one replaces the rows of
                                // the first instead of being appended.
                                layoutBill_main.removeAllViews();
                                if (list.size() == 0) {
                                    tvBill_empty.setVisibility(View.VISIBLE);
                                    // layoutBill_have is hidden only for an empty result and shown
                                    // for a non-empty one. showList leaves it as it was while a
                                    // request is running.
                                    layoutBill_have.setVisibility(View.GONE);
                                } else {
                                    tvBill_empty.setVisibility(View.GONE);
                                    layoutBill_have.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < list.size(); i++) {

                                        Map map = (Map) list.get(i);
                                        String shou = map.get("shou").toString();
                                        String zhicu = map.get("zhicu").toString();
                                        String createTime = map.get("createTime").toString();
                                        // Day headers and trade rows are all added straight into
                                        // layoutBill_main, in order, so each header is followed by
                                        // its own trades as siblings rather than children.
                                        LinearLayout billday_view = (LinearLayout) factory.inflate(R.layout.vte_bill_day_view, null);

                                        layoutBill_main.addView(billday_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));


                                        LinearLayout layoutBillDay_left = (LinearLayout) billday_view.findViewById(R.id.layoutBillDay_left);
                                        TextView tvBillDay_left = (TextView) billday_view.findViewById(R.id.tvBillDay_left);
                                        LinearLayout layoutBillDay_right = (LinearLayout) billday_view.findViewById(R.id.layoutBillDay_right);
                                        TextView tvBillDay_right = (TextView) billday_view.findViewById(R.id.tvBillDay_right);
                                        TextView tvBillDay_date = (TextView) billday_view.findViewById(R.id.tvBillDay_date);
                                        // A day that is today, yesterday or the day before shows a
                                        // word for it. Any other day shows the last two characters
                                        // of createTime, the day of month in yyyy-MM-dd, followed
                                        // by the day suffix.
                                        if (createTime.equals(daytimeNow)) {
                                            tvBillDay_date.setText("今天");
                                        } else if (createTime.equals(yesterday)) {
                                            tvBillDay_date.setText("昨天");
                                        } else if (createTime.equals(dayBeforeYesterday)) {
                                            tvBillDay_date.setText("前天");
                                        } else {
                                            tvBillDay_date.setText(createTime.substring(createTime.length() - 2) + "日");
                                        }
                                        // Only the exact string "0" hides a day's income or
                                        // spending column. Any other text, including another
                                        // spelling of zero, is shown with its sign.
                                        if (shou.equals("0")) {
                                            layoutBillDay_left.setVisibility(View.GONE);
                                        } else {
                                            layoutBillDay_left.setVisibility(View.VISIBLE);
                                            tvBillDay_left.setText(" +" + shou);
                                        }
                                        if (zhicu.equals("0")) {
                                            layoutBillDay_right.setVisibility(View.GONE);
                                        } else {
                                            layoutBillDay_right.setVisibility(View.VISIBLE);
                                            tvBillDay_right.setText(" -" + zhicu);
                                        }
                                        // The cast expects the parsed day map to hold tradeArray
                                        // as a List. Each of its entries becomes one bill_view row
                                        // below the header.
                                        List listsub = (List) map.get("tradeArray");
                                        for (int j = 0; j < listsub.size(); j++) {
                                            Map mapsub = (Map) listsub.get(j);
                                            String price = mapsub.get("price").toString();
                                            String userId = mapsub.get("userId").toString();
                                            String userName = mapsub.get("userName").toString();
                                            String recUserName = mapsub.get("recUserName").toString();
                                            // state must be a whole number in text form. Integer
                                            // throws NumberFormatException on anything else, and
                                            // that exception is raised on mHandler's thread.
                                            int state = new Integer(mapsub.get("state").toString());

                                            LinearLayout bill_view = (LinearLayout) factory.inflate(R.layout.vte_bill_view, null);

                                            layoutBill_main.addView(bill_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                                            FrameLayout frameBill_left = (FrameLayout) bill_view.findViewById(R.id.frameBill_left);
                                            // These locals share their names with the frame's
                                            // total fields and hide them inside this loop, so here
                                            // tvBill_left and tvBill_right are the row's own text
                                            // views.
                                            TextView tvBill_left = (TextView) bill_view.findViewById(R.id.tvBill_left);
                                            FrameLayout frameBill_right = (FrameLayout) bill_view.findViewById(R.id.frameBill_right);
                                            TextView tvBill_right = (TextView) bill_view.findViewById(R.id.tvBill_right);
                                            RoundAngleImageView ivBill_img = (RoundAngleImageView) bill_view.findViewById(R.id.ivBill_img);


                                            // Both values come from DensityUtil.dip2px for 15 and
                                            // are passed to setParam. All four corners are then
                                            // enabled with setArc.
                                            int w = DensityUtil.dip2px(getContext(), 15);
                                            int h = DensityUtil.dip2px(getContext(), 15);
                                            ivBill_img.setParam(w, h);
                                            ivBill_img.setArc(true, true, true, true);
                                            String textStr1;
                                            String textStr2;
                                            String textStr3;
                                            String textStr4;
                                            // Only one column of a row is shown. States 1 and 2
                                            // use the left column; 3 and 6 use the right. States 4
                                            // and 5 pick the column by who sent the trade. Any
                                            // other state leaves the row's frames as inflated,
                                            // with no text or image set here.
                                            if (state == 1) {
                                                frameBill_left.setVisibility(View.VISIBLE);
                                                frameBill_right.setVisibility(View.GONE);

                                                // Each label is built as HTML font spans with fixed
                                                // colours: an action word, the price, and the unit.
                                                // Html.fromHtml turns the joined string into styled
                                                // text.
                                                textStr1 = "<font color=\"#878787\">领取 </font>";
                                                textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                textStr4 = "<font color=\"#474747\"> V特</font>";
                                                tvBill_left.setText(Html.fromHtml(textStr1 + textStr3 + textStr4));
                                                ivBill_img.setImageResource(R.drawable.bill_01);

                                            }
                                            if (state == 2) {
                                                frameBill_left.setVisibility(View.VISIBLE);
                                                frameBill_right.setVisibility(View.GONE);

                                                textStr1 = "<font color=\"#878787\">充值 </font>";
                                                textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                textStr4 = "<font color=\"#474747\"> V特</font>";
                                                tvBill_left.setText(Html.fromHtml(textStr1 + textStr3 + textStr4));
                                                // States 2 and 3 share the bill_03 drawable. State 1
                                                // uses bill_01.
                                                ivBill_img.setImageResource(R.drawable.bill_03);
                                            }
                                            if (state == 3) {
                                                frameBill_left.setVisibility(View.GONE);
                                                frameBill_right.setVisibility(View.VISIBLE);

                                                textStr1 = "<font color=\"#878787\">兑现 </font>";
                                                textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                textStr4 = "<font color=\"#474747\"> V特</font>";
                                                tvBill_right.setText(Html.fromHtml(textStr1 + textStr3 + textStr4));
                                                ivBill_img.setImageResource(R.drawable.bill_03);
                                            }
                                            String icon;
                                            String recIcon;
                                            // For a transfer, the trade's userId is compared with
                                            // the logged-in user. If they match, the user sent it:
                                            // the right column names recUserName and shows
                                            // recIcon. Otherwise the left column names userName
                                            // and shows icon.
                                            if (state == 4) {
                                                // Both icon keys are read before the branch, so both
                                                // must be present even though only one is displayed.
                                                icon = mapsub.get("icon").toString();
                                                recIcon = mapsub.get("recIcon").toString();
                                                if (Data.getInstance().userId.equals(userId)) {//转出
                                                    frameBill_left.setVisibility(View.GONE);
                                                    frameBill_right.setVisibility(View.VISIBLE);
                                                    textStr1 = "<font color=\"#878787\">转给&nbsp;</font>";
                                                    textStr2 = "<font color=\"#474747\">" + recUserName + "&nbsp;</font>";
                                                    textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                    textStr4 = "<font color=\"#474747\"> V特</font>";
                                                    tvBill_right.setText(Html.fromHtml(textStr1 + textStr2 + textStr3 + textStr4));
                                                    try {
                                                        // The image address is Define.BASEADDR1 followed by
                                                        // the icon path. Any exception from the loader is
                                                        // only printed, so the row keeps its text without
                                                        // the picture.
                                                        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + recIcon, ivBill_img, Define.getDisplayImageOptions());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    frameBill_left.setVisibility(View.VISIBLE);
                                                    frameBill_right.setVisibility(View.GONE);
                                                    textStr1 = "<font color=\"#474747\">" + userName + "</font>";
                                                    textStr2 = "<font color=\"#878787\"> 转入 </font>";
                                                    textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                    textStr4 = "<font color=\"#474747\"> V特</font>";
                                                    tvBill_left.setText(Html.fromHtml(textStr1 + textStr2 + textStr3 + textStr4));
                                                    try {
                                                        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivBill_img, Define.getDisplayImageOptions());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            // Payments follow the same rule as transfers: the
                                            // sender sees the right column with the payee's name
                                            // and icon, and the payee sees the left column with
                                            // the payer's name and icon.
                                            if (state == 5) {
                                                icon = mapsub.get("icon").toString();
                                                recIcon = mapsub.get("recIcon").toString();
                                                if (Data.getInstance().userId.equals(userId)) {//自己付款
                                                    frameBill_left.setVisibility(View.GONE);
                                                    frameBill_right.setVisibility(View.VISIBLE);
                                                    textStr1 = "<font color=\"#878787\">支付 </font>";
                                                    textStr2 = "<font color=\"#474747\">" + recUserName + "</font>";
                                                    textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                    textStr4 = "<font color=\"#474747\"> V特</font>";
                                                    tvBill_right.setText(Html.fromHtml(textStr1 + textStr2 + textStr3 + textStr4));
                                                    try {
                                                        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + recIcon, ivBill_img, Define.getDisplayImageOptions());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {//付款给自己
                                                    frameBill_left.setVisibility(View.VISIBLE);
                                                    frameBill_right.setVisibility(View.GONE);
                                                    textStr1 = "<font color=\"#474747\">" + userName + "</font>";
                                                    textStr2 = "<font color=\"#878787\"> 付款 </font>";
                                                    textStr3 = "<font color=\"#F25455\">" + price + "</font>";
                                                    textStr4 = "<font color=\"#474747\"> V特</font>";
                                                    tvBill_left.setText(Html.fromHtml(textStr1 + textStr2 + textStr3 + textStr4));
                                                    try {
                                                        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon, ivBill_img, Define.getDisplayImageOptions());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            // A phone top-up always uses the right column. The
                                            // <br> puts the phone number on a second line, in
                                            // full-width parentheses under the amount.
                                            if (state == 6) {
                                                frameBill_left.setVisibility(View.GONE);
                                                frameBill_right.setVisibility(View.VISIBLE);
                                                String phone = mapsub.get("phone").toString();
                                                textStr1 = "<font color=\"#878787\">手机充值&nbsp;</font>";
                                                textStr2 = "<font color=\"#F25455\">" + price + "</font>";
                                                textStr3 = "<font color=\"#474747\">&nbsp;V特</font><br>";
                                                textStr4 = "<font color=\"#474747\">（" + phone + "）</font>";
                                                tvBill_right.setText(Html.fromHtml(textStr1 + textStr2 + textStr3 + textStr4));
                                                ivBill_img.setImageResource(R.drawable.bill_06);
                                            }
                                        }
                                    }
                                }

                            }
                        });
                    } else {
                        // The server's msg is shown only when code is not 100. In that case the
                        // list stays as showList cleared it.
                        DialogUtils.showPopMsgInHandleThread(act, mHandler, message);
                    }
                } catch (NetConnectionException e) {
                    // A network failure shows a retry hint. A malformed reply shows a data-error
                    // hint. Any other exception is only printed, and the screen stays as showList
                    // cleared it.
                    e.printStackTrace();
                    Data.getInstance().showTishiText(act, "网络连接失败，请稍后重试..");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Data.getInstance().showTishiText(act, "数据异常，请稍后重试..");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This can run before the posted runnable has drawn the rows, since posting
                    // only queues the drawing on mHandler.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /*
     * 传入日期时间和要增加的天数,返回递增后的日期
     * 	*/
    public static String getDateStr(String day, int dayAddNum) {
        // day must parse as yyyy-MM-dd. The result is read at midnight in the default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = df.parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long nowTime = dt.getTime();
        // The offset is dayAddNum times 86,400,000 ms, computed in int before it is added to the
        // long. It stays exact only while dayAddNum is between -24 and 24. For the -1 used above
        // it is -86,400,000, giving the previous calendar date.
        long newTime = nowTime + dayAddNum * 24 * 60 * 60 * 1000;
        Date newDate = new Date(newTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(newDate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads whatever month yearMonth holds, so a month chosen with the buttons
        // is kept rather than reset to the current one.
        showList();
    }

}
