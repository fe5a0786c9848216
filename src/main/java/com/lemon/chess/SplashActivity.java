/*
 * Startup screen for the chess game. On creation it reads the "ysxy" consent flag from the
 * preferences file named by PublishConfig.publishId. If consent is stored, it loads a splash ad,
 * and the ad failing, being dismissed or a 5-second timeout all lead to jumpToMain. Otherwise it
 * records a launch date and shows a policy dialog whose buttons and links call back into this
 * activity, since it is the PolicyDialogListener. The hasPaused flag is shared by the timeout, ad
 * callbacks and lifecycle methods so navigation happens once per visible period; onStop sets it
 * and onRestart clears it and retries.
 */
package com.lemon.chess;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.splash.SplashAdDisplayListener;
import com.huawei.hms.ads.splash.SplashView;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.openalliance.ad.inter.HiAd;
import com.lemon.publish.PublishConfig;

import java.util.Calendar;

import net.uuapps.play.chinachess.huawei.R;

import permissiondialog.RuleActivity;
import permissiondialog.PolicyDialogListener;

public class SplashActivity extends Activity implements PolicyDialogListener {


    /**
     * Set in onCreate before the dialog is built; the dialog callbacks, statusHandler's Toast and
     * showPolicyDialog's screen metrics all go through it.
     */
    public static SplashActivity instance;

    /**
     * Ad View
     */
    private SplashView splashView;
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Whether application went to background
     */
    private boolean hasPaused = false;

    /**
     * Created while the activity is constructed on the main thread, so its callback runs on the
     * main looper. It receives message 1001, armed 5000 ms after loadSplashAd starts a load and
     * removed in onStop.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // If application is not switched to background and is still displaying splash, jump to the main screen.
            if (hasWindowFocus()) {
                // hasWindowFocus is false when another window, such as a dialog or an opened ad
                // page, is in front, so the timeout does not navigate over it.
                jumpToMain();
            }
            return false;
        }
    });
    /**
     * This and the other dialog view fields below stay null until showPolicyDialog fills them, so
     * statusHandler cases 2 to 4 need the dialog to have been built first.
     */
    public LinearLayout hintLayout;

    public TextView messageView;

    public TextView tipView;

    public TextView tipSecondView;

    public Button retryButton;

    public Dialog policyDialog;

    public LinearLayout agreeLayout;

    public CheckBox agreeCheckBox;


    /**
     * The first 《》 pair becomes the user-agreement link and the span from the second 《 to the last
     * 》 becomes the privacy link, so adding another 《》 pair would stretch the privacy link over
     * the text in between.
     */
    public String policyText = "欢迎使用经典中国象棋，本游戏适用于18+年龄使用，如果您已满18+，请您仔细查看\n" +
            "此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博等违法行为\n" +
            "•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。\n\n" +
            "•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。\n\n" +
            "•我们会采用业界领先的安全技术保护好您的个人信息。\n\n" +
            "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n\n" +
            "如您同意，请点击“同意”开始接受我们的服务。";

    /**
     * Only a failed load or a dismissed ad moves on; onAdLoaded just logs, leaving the ad visible
     * until dismissal or the 1001 timeout.
     */
    private SplashView.SplashAdLoadListener adLoadListener = new SplashView.SplashAdLoadListener() {
        @Override
        public void onAdLoaded() {
            Log.i(TAG, "开屏广告载入 onAdLoaded.");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i(TAG, "开屏广告载入 失败, errorCode: " + errorCode);
            jumpToMain();
        }

        @Override
        public void onAdDismissed() {
            Log.i(TAG, "开屏广告 onAdDismissed.");
            jumpToMain();
        }
    };

    /**
     * Both display callbacks do nothing; navigation is driven only by the load listener and the
     * timeout.
     */
    private SplashAdDisplayListener adDisplayListener = new SplashAdDisplayListener() {
        @Override
        public void onAdShowed() {

        }

        @Override
        public void onAdClick() {

        }
    };

    /**
     * Runs loadSplashAd on the main thread when a message carries arg1 == 1; any other arg1 is
     * ignored.
     */
    public Handler adHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                loadSplashAd();
            }

            return false;
        }
    });

    /**
     * Drives the policy dialog by arg1: 1 shows a Toast, 2 shows the network error with the retry
     * button, 3 and 4 show statusText with either the tips or the agree row. Set statusText before
     * sending 3 or 4.
     */
    public Handler statusHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {
                    System.out.println("读取协议文件异常");
                    Toast.makeText(instance, "读取协议文件异常", Toast.LENGTH_LONG).show();
                    break;
                }
                case 2: {
                    System.out.println("网络连接异常");
                    messageView.setText("网络连接异常，无法正常读取隐私政策和用户协议");
                    retryButton.setVisibility(View.VISIBLE);
                    tipView.setVisibility(View.GONE);
                    tipSecondView.setVisibility(View.GONE);
                    agreeLayout.setVisibility(View.GONE);
                    break;
                }
                case 3:
                    // Case 3 also stops the back key from closing the dialog.
                    policyDialog.setCancelable(false);
                    messageView.setText(statusText);
                    agreeLayout.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    tipView.setVisibility(View.VISIBLE);
                    tipSecondView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    messageView.setText(statusText);
                    agreeLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    tipView.setVisibility(View.GONE);
                    tipSecondView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    /**
     * Read by statusHandler cases 3 and 4 when the message is handled, not when it is sent.
     */
    public String statusText = "";

    /**
     * Lets content lay out behind the status bar; from API 28 it also extends into a display
     * cutout on the short edges, and below 28 the window attributes are left as they were.
     */
    public static void applyFullScreen(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Jump to ChessMain and close SplashActivity
     */
    private void jumpToMain() {
        Log.i(TAG, "jump hasPaused: " + hasPaused);
        System.out.println("#################" + hasPaused);
        // The first call sets the guard, so later ad callbacks or the timeout cannot start a
        // second ChessMain until onRestart clears it.
        if (!hasPaused) {
            hasPaused = true;
            Log.i(TAG, "jump into application");
            //从缓存中获取同意状态
            SharedPreferences preferences = getSharedPreferences(PublishConfig.publishId, 0);
            // Re-reads the stored flag instead of trusting the field, so consent saved by onAgree
            // or the checkbox counts. When it is false nothing is started and the splash stays on
            // screen.
            agreed = preferences.getBoolean("ysxy", false);
            System.out.println("##########ysxysate#######" + hasPaused);
            if (agreed) {
                Intent intent = new Intent(this, ChessMain.class);
                startActivity(intent);
                // ChessMain is started first and the splash finishes one second later on the main
                // thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.finish();
                    }
                }, 1000);
            }
        }
    }

    /**
     * commit writes the flag synchronously, so it is stored before the activity finishes. On this
     * path ChessMain opens right away and no splash ad is loaded.
     */
    @Override
    public void onAgree() {
        SharedPreferences ysxyPreferences = instance.getSharedPreferences(PublishConfig.publishId, 0);
        SharedPreferences.Editor ysxyEditor = ysxyPreferences.edit();
        ysxyEditor.putBoolean("ysxy", true);
        ysxyEditor.commit();

        policyDialog.cancel();//隐藏同意窗口
        Message msg = Message.obtain();
        msg.what = 0;
        // Notifies the application's handler with what = 0; only that handler decides what
        // follows.
        MMUApplication.getInstance().handler.sendMessage(msg);
        // Blocks jumpToMain from also starting ChessMain if an ad callback or timeout arrives
        // before finish takes effect.
        hasPaused = true;
        Intent intent = new Intent(SplashActivity.this, ChessMain.class);
        startActivity(intent);
        instance.finish();
    }

    /**
     * Opens RuleActivity with privateRule set to true and the privacy-policy page address.
     */
    @Override
    public void onPrivacyPolicy() {
        Intent intent = new Intent(instance, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "http://www.policy-host.example/update/Protocolh/privateRulechinachess.html");
        instance.startActivity(intent);
    }

    /**
     * Stores refusal, closes the dialog and finishes, then kills the whole process so the app
     * exits instead of falling back to another task.
     */
    @Override
    public void onDisagree() {
        /*
        * 拒绝同意
        * */
        SharedPreferences ysxyPreferences = instance.getSharedPreferences(PublishConfig.publishId, 0);
        SharedPreferences.Editor ysxyEditor = ysxyPreferences.edit();
        ysxyEditor.putBoolean("ysxy", false);
        ysxyEditor.commit();

        policyDialog.cancel();
        instance.finish();
        Process.killProcess(Process.myPid());
    }

    /**
     * Same as onPrivacyPolicy but with privateRule set to false and the user-agreement page.
     */
    @Override
    public void onUserAgreement() {
        Intent intent = new Intent(instance, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", "http://www.policy-host.example/update/Protocolh/userRules.html");
        instance.startActivity(intent);
    }

    //存储第一次进入应用的时间
    public void saveFirstLaunchDate() {
        Log.v("Main", "SaveFirstDay");//保存程序第一次启动时间
        SharedPreferences settingPreferences = getSharedPreferences(PublishConfig.publishId, 0);
        SharedPreferences.Editor editor = settingPreferences.edit();
        Calendar currentDate = Calendar.getInstance();//当前时间
        int first_year = currentDate.get(Calendar.YEAR);
        int first_month = currentDate.get(Calendar.MONTH) + 1;
        int first_day = currentDate.get(Calendar.DAY_OF_MONTH);

        editor.putInt("FirstYear", first_year);
        editor.putInt("FirstMonth", first_month);
        editor.putInt("FirstDay", first_day);
        editor.commit();
    }

    //华为开屏广告代码
    public void loadSplashAd() {
        AdParam adParam = new AdParam.Builder().build();
        splashView = findViewById(R.id.splash_ad_view);
        splashView.setAdDisplayListener(adDisplayListener);
        // SloganResId用来设置Slogan图片，应用开发者需要完成此设置。
        splashView.setSloganResId(R.drawable.default_slogan);
        // LogoResId用来设置Logo图片，请应用开发者替换成自己的Logo。
        splashView.setLogoResId(R.mipmap.icon);
        splashView.setMediaNameResId(com.huawei.hms.ads.base.R.string.app_name);
        // AudioFocusType用来指定视频广告是否获焦，0表示不获焦，1表示获焦。
        splashView.setAudioFocusType(1);
        splashView.load("YOUR_SPLASH_AD_ID", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, adParam,
                adLoadListener);
        timeoutHandler.removeMessages(1001);
        timeoutHandler.sendEmptyMessageDelayed(1001, 5000);
    }

    /**
     * Updated only by jumpToMain; onCreate reads into a local of the same name and
     * showPolicyDialog has a parameter that shadows it.
     */
    public boolean agreed = false;

    /*
     * 显示用户协议和隐私政策对话框
     * agreed：对话框是否可取消，同时决定显示同意选项还是提示
     * context：页面的布局上下文
     * title：标题
     * content：正文，其中《》括起的部分可点击
     * colorId：可点击文字的颜色id
     * listener：按钮和链接的回调
     * */
    public void showPolicyDialog(boolean agreed, final Context context, String title, String content,
                                 final int colorId, final PolicyDialogListener listener) {
        policyDialog = new Dialog(context, R.style.POLICY_DIALOG);
        // This is the parameter, not the field: onCreate passes false, making the dialog modal
        // with the hint shown and the agree row hidden.
        policyDialog.setCanceledOnTouchOutside(agreed);//true 为对话框外可以取消，反之不可以
        policyDialog.setCancelable(agreed);//true为可以通过返回键取消，反之不可以
        policyDialog.setContentView(R.layout.layout_rule);

        DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        WindowManager.LayoutParams layoutParams = policyDialog.getWindow().getAttributes();

        // Each side is 70% of the screen, truncated: a 1080 × 2340 display gives a 756 × 1638
        // dialog.
        layoutParams.width = (int) (0.7 * screenWidth);
        layoutParams.height = (int) (0.7 * screenHeight);

        policyDialog.getWindow().setAttributes(layoutParams);
        policyDialog.show();

        TextView okbtn = policyDialog.findViewById(R.id.tv_ok);
        TextView cancelbtn = policyDialog.findViewById(R.id.tv_cancel);
        TextView titleView = policyDialog.findViewById(R.id.tv_title);
        TextView contentView = policyDialog.findViewById(R.id.tv_text);

        titleView.setText(title);
        //可取消时显示同意选项，否则显示提示
        agreeLayout = policyDialog.findViewById(R.id.yszc_tongyi);
        hintLayout = policyDialog.findViewById(R.id.yszc_tongyitishi);
        agreeCheckBox = policyDialog.findViewById(R.id.yszccheckBox);
        messageView = policyDialog.findViewById(R.id.tv_message);
        tipView = policyDialog.findViewById(R.id.tv_tip);
        tipSecondView = policyDialog.findViewById(R.id.tv_tip_second);
        retryButton = policyDialog.findViewById(R.id.btn_retry);
        if (agreed) {
            agreeLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
        } else {
            agreeLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
        }

        // End indexes add 1 so the brackets are inside the link. With policyText this gives spans
        // over 《用户协议》 and 《隐私政策》. The second search starts after the first 《, so the privacy start
        // is -1 when there is only one pair.
        final int user_rule_start = content.indexOf("《");
        int user_rule_end = content.indexOf("》") + 1;
        final int privacy_rule_start = content.indexOf("《", user_rule_start + 1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(content);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserAgreement();
                }
            }
        }, user_rule_start, user_rule_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The text is set again after each span is added, so the view always holds the builder
        // with its latest spans.
        contentView.setText(spannableStringBuilder);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), user_rule_start, user_rule_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan onClick only fires once the TextView has LinkMovementMethod.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        contentView.setText(spannableStringBuilder);
        // Without a second 《, only the user-agreement link is made and the privacy callback can
        // never be reached from the text.
        if (privacy_rule_start != -1) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPrivacyPolicy();
                    }
                }
            }, privacy_rule_start, content.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableStringBuilder);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), privacy_rule_start, content.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            contentView.setText(spannableStringBuilder);
        }

        // Both buttons dismiss before calling the listener; with this activity as listener,
        // onAgree and onDisagree then cancel the already dismissed dialog.
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                policyDialog.dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                policyDialog.dismiss();
                if (listener != null) {
                    listener.onDisagree();
                }
            }
        });
        // Checking stores consent and unchecking clears both "ysxy" and "ysxyQX"; either way the
        // dialog closes, but nothing here starts ChessMain, which is left to a later jumpToMain.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    SharedPreferences ysxyPreferences = instance.getSharedPreferences(PublishConfig.publishId, 0);
                    SharedPreferences.Editor ysxyEditor = ysxyPreferences.edit();
                    ysxyEditor.putBoolean("ysxy", true);
                    ysxyEditor.commit();

                    policyDialog.cancel();//隐藏同意窗口
                } else {
                    SharedPreferences ysxyPreferences = instance.getSharedPreferences(PublishConfig.publishId, 0);
                    SharedPreferences.Editor ysxyEditor = ysxyPreferences.edit();
                    ysxyEditor.putBoolean("ysxy", false);
                    ysxyEditor.putBoolean("ysxyQX", false);
                    ysxyEditor.commit();
                    policyDialog.cancel();//隐藏同意窗口
                }
            }
        });

    }

    /**
     * Handles two HMS ID results: the sign-in request code defined by ChessMain and request code
     * 1003 for an authorization code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录结果
        if (requestCode == ChessMain.REQ_SIGN_IN) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                Log.i(TAG, huaweiAccount.getDisplayName() + " signIn success ");
                Log.i(TAG, "AccessToken received");
                // A successful sign-in sets PublishConfig.enabled and stores IsLogin true and
                // Refused false in the default preferences, then opens ChessMain with the same
                // one-second delayed finish as jumpToMain.
                PublishConfig.enabled = true;
                SharedPreferences mHuaweiLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MMUApplication.getInstance());
                SharedPreferences.Editor mEditor = mHuaweiLoginPreferences.edit();
                mEditor.putBoolean("IsLogin", true);
                mEditor.putBoolean("Refused", false);//点击登录了，否定情况置为false
                mEditor.commit();
                Intent intent = new Intent(this, ChessMain.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.finish();
                    }
                }, 1000);
            } else {
                SharedPreferences mHuaweiLoginPreferences = PreferenceManager.getDefaultSharedPreferences(MMUApplication.getInstance());
                SharedPreferences.Editor mEditor = mHuaweiLoginPreferences.edit();
                mEditor.putBoolean("Refused", true);
                mEditor.putBoolean("IsLogin", false);//点击取消了，登录状态置为false
                mEditor.commit();
                Toast.makeText(this, "请登录华为账号", Toast.LENGTH_LONG).show();
                // The exception is cast to ApiException to log its status code.
                Log.i(TAG, "signIn failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
            }
        }

        //获取code事件监听
        if (requestCode == 1003) {
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                Log.i(TAG, "signIn get code success.");
                Log.i(TAG, "ServerAuthCode received: " + (huaweiAccount.getAuthorizationCode() != null));
            } else {
                Toast.makeText(this, "请登录华为账号", Toast.LENGTH_LONG).show();
                Log.i(TAG, "signIn get code failed: " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                Process.killProcess(Process.myPid());
            }
        }
    }

    /**
     * requestWindowFeature has to run before setContentView, which Android requires. instance is
     * set before showPolicyDialog, which uses it for screen metrics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applyFullScreen(getWindow());
        setContentView(R.layout.activity_splash);
        instance = this;

        SharedPreferences preferences = getSharedPreferences(PublishConfig.publishId, 0);
        // A local that shadows the field; the field is not changed here.
        boolean agreed = preferences.getBoolean("ysxy", false);//是否已经同意过
        System.out.println("是否同意:" + agreed);

        if (agreed) {
            /*
             * 已同意，加载开屏广告后进入应用
             * */
            HiAd.getInstance(this).enableUserInfo(true);
            HiAd.getInstance(this).initLog(true, Log.INFO);
            loadSplashAd();

        } else {
            /*
             * 未同意，显示用户协议和隐私政策对话框
             */
            saveFirstLaunchDate();//记录第一次启动时间


            // Passing this as listener routes the dialog's buttons and links to onAgree,
            // onDisagree, onUserAgreement and onPrivacyPolicy above.
            showPolicyDialog(agreed, instance, "用户协议和隐私政策概要", policyText, R.color.link, this);
        }
    }


    /**
     * splashView is set only by loadSplashAd, so the null check covers launches that only showed
     * the policy dialog.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "SplashActivity onDestroy.");
        super.onDestroy();
        if (splashView != null) {
            splashView.destroyView();
        }
    }

    /**
     * Pauses the ad view, if one was loaded, along with the activity.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "SplashActivity onPause.");
        super.onPause();
        if (splashView != null) {
            splashView.pauseView();
        }
    }

    /**
     * onStop set hasPaused, so it is cleared here before retrying: returning from the background
     * with consent stored goes straight to ChessMain without waiting for the ad.
     */
    @Override
    protected void onRestart() {
        Log.i(TAG, "SplashActivity onRestart.");
        super.onRestart();
        hasPaused = false;
        jumpToMain();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "SplashActivity onResume.");
        super.onResume();
        if (splashView != null) {
            splashView.resumeView();
        }
    }

    /**
     * Cancels the pending timeout and sets hasPaused so ad callbacks that arrive while the
     * activity is stopped cannot start ChessMain.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "SplashActivity onStop.");
        timeoutHandler.removeMessages(1001);
        hasPaused = true;
        super.onStop();
    }


}
