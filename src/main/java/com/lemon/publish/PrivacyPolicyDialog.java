/*
 * Gathers helpers that all work through the activity in ChessMain.uiinstance and its
 * SharedPreferences file named ChessMain.StrPublishID, so that instance must exist before any
 * method runs. showPolicyIfNeeded shows the policy dialog while the "ysxy" flag is not yet true.
 * showPolicyDialog builds that dialog, makes the two 《…》 titles in the text tappable, and routes
 * taps and button clicks to the listener, which here is this object. onAgree stores consent and
 * sends message 0 to two handlers, while onDisagree stores refusal and ends the process. The other
 * methods keep sound, settings, first-use date, step and selection values in the same preferences
 * file.
 */
package com.lemon.publish;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.chess.ChessMain;
import com.lemon.chess.MMUApplication;

import java.util.Calendar;
import java.util.HashMap;

import net.uuapps.play.chinachess.huawei.R;

import permissiondialog.PolicyDialogListener;
import permissiondialog.RuleActivity;

public class PrivacyPolicyDialog implements PolicyDialogListener{
	public SoundPool soundPool;
	private HashMap<Integer, Integer> soundIds;
 	/**
 	 * Any value above zero lets playSound play; loadSettings reads it from "SoundOpened" with 1 as
 	 * default.
 	 */
 	public int soundEnabled;  //声音是否启用
	/**
	 * Set only by showPolicyIfNeeded from the stored "ysxy" flag; the callbacks write the
	 * preference but leave this field as it was.
	 */
	public boolean agreed = false;
	
	public View rootView;
	public LinearLayout tipLayout;
	public  TextView headerTextView;
	public TextView footerTextView;
	public TextView noteTextView;
	public Button confirmButton;
	
	/**
	 * Created by showPolicyDialog; onAgree, onDisagree and the checkbox listener cancel it, so
	 * they must run after that method.
	 */
	public Dialog dialog;
	public LinearLayout agreeLayout;
	public CheckBox agreeCheckBox;
	
	/**
	 * Passes agreed, which is false on this path, as cancelable: the dialog then ignores back and
	 * outside taps and shows the tip row instead of the checkbox row.
	 */
	public void showPolicyIfNeeded() {
		// 获取SharedPreferences对象
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,
				Context.MODE_PRIVATE);
		agreed = pref.getBoolean("ysxy", false);
		
		if(agreed == false) {//用户尚未同意隐私协议
			showPolicyDialog(agreed, ChessMain.uiinstance, "用户协议和隐私政策概要",
					policyText, R.color.link, this);
		}
	}
	
	public void initSounds() {
		// At most four sounds play at once, on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundIds = new HashMap<Integer, Integer>();
		// Keys 1 to 8 map to the IDs that SoundPool.load returns for each raw resource.
		soundIds.put(1, soundPool.load(ChessMain.uiinstance, R.raw.button, 1));
		soundIds.put(2, soundPool.load(ChessMain.uiinstance, R.raw.select, 1));
		soundIds.put(3, soundPool.load(ChessMain.uiinstance, R.raw.go, 1));
		soundIds.put(4, soundPool.load(ChessMain.uiinstance, R.raw.eat, 1));
		soundIds.put(5, soundPool.load(ChessMain.uiinstance, R.raw.gameover, 1));
		soundIds.put(6, soundPool.load(ChessMain.uiinstance, R.raw.gamewin, 1));
		soundIds.put(7, soundPool.load(ChessMain.uiinstance, R.raw.wrong, 1));
		soundIds.put(8, soundPool.load(ChessMain.uiinstance, R.raw.dange, 1));
	}
	
	public void playSound(int index){
		if (soundEnabled > 0){
			// Uses index directly as the SoundPool sound ID, at volume 1 on both channels,
			// priority 0, no loop, normal rate.
			soundPool.play(index, 1f, 1f, 0, 0, 1f); // 播放声音	
		}
	}
	
	public void loadSettings () {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID, Context.MODE_PRIVATE);
		// Defaults used before anything is saved: sound 1, chess 1, panel 2, depth 2, the same as
		// the field initializers.
		soundEnabled = pref.getInt("SoundOpened",1);
		chessIndex = pref.getInt("ChessIndex",1);
		panelIndex = pref.getInt("PanelIndex",2);
		depthIndex = pref.getInt("DepthIndex",2);
		
	}
	
	public void saveSettings () {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("SoundOpened",soundEnabled);
		editor.putInt("ChessIndex",chessIndex);
		editor.putInt("PanelIndex",panelIndex);
		editor.putInt("DepthIndex",depthIndex);
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}
	
	/**
	 * Hold the in-memory settings; loadSettings overwrites them and saveSettings persists them.
	 */
	public int chessIndex = 1;
	public int panelIndex = 2;
	public int depthIndex = 2;
	
	public String getStepIndex = "";
	/**
	 * Stores the first signature of this app's own package in ChessMain.uiinstance.m_playid and
	 * builds, without showing, an alert in m_dialog whose button does nothing; a
	 * NameNotFoundException only prints its stack trace.
	 */
	public void checkSignature(int signum) {
		try {
			// 将系统方法中的签名数组加载到内存
			ChessMain.uiinstance.m_playid = ChessMain.uiinstance.getPackageManager()
					.getPackageInfo(ChessMain.uiinstance.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
			
			ChessMain.uiinstance.m_dialog = new AlertDialog.Builder(ChessMain.uiinstance)
				.setTitle("严重警告").setNegativeButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				}).setMessage("Error！").create();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	//不是首次使用的当天则返回真
	public boolean isNewDay() {
		// Because isFirstDay saves the date on its first call, the very first isNewDay call
		// returns false and later days return true.
		return !isFirstDay();
	}
	
	//获取当前的日期数据，进行判断是否是第一天
	public boolean isFirstDay() {
		boolean result = false;
		// 获取SharedPreferences对象
		String spname;
		Context ctx = ChessMain.uiinstance;
		spname = ChessMain.StrPublishID;
		SharedPreferences sharedPreferences = ctx.getSharedPreferences(spname, Context.MODE_PRIVATE);
		//首先判断FirstYear FirstMonth FirstDay是否更新过，没有更新过，保存一下，并且返回真；
		if (sharedPreferences.getInt("FirstYear", 0)== 0)  {
			//如果FirstYEar为零，说明第一次安装函数,保存一下首发日期
			saveFirstDay();
			// FirstYear of 0 means no date was ever saved, so today becomes the first day and
			// counts as it.
			result = true;
		}else{
			int dateFirst = sharedPreferences.getInt("FirstYear", 0);
			int monthfirst = sharedPreferences.getInt("FirstMonth", 0);
			int dayFrist = sharedPreferences.getInt("FirstDay", 0);
			Calendar calendar = Calendar.getInstance();
			int datecurrent= calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, the same scale saveFirstDay
			// stores.
			int monthcurrent = calendar.get(Calendar.MONTH) + 1;
			int daycurrent = calendar.get(Calendar.DAY_OF_MONTH);
			
			Log.v("onCreate", "datecompare:"+dateFirst+","+datecurrent+","+monthfirst+","+monthcurrent+","+dayFrist+","+daycurrent);
			
			// Year, month and day must all match; the same day number in another month or year
			// gives false.
			if (dateFirst == datecurrent && monthfirst == monthcurrent && dayFrist == daycurrent ){
					result = true;
			}
	
		}

		return result;
	}
	
	public	int getSelectedFruitIndex() {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,
				Context.MODE_PRIVATE);
		// Returns 0 until saveSelectedFruit has stored a value.
		return pref.getInt("selectedFruitIndex", 0);
	}
	
	public	int getStepIndex() {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,
				Context.MODE_PRIVATE);
		// Returns 0 until saveStepIndex has stored a value.
		return pref.getInt("stepindex", 0);
	}
	
	final int sampleLimit = 6;
	final boolean enabled = true;
	
	public	String getSoftUpdate() {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,Context.MODE_PRIVATE);
		// An empty string means nothing has been saved yet.
		return pref.getString("softupdate", "");
	}

	public void saveSoftUpdate(String softupdate) {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("softupdate", softupdate);
		editor.commit();
	}
	
	/**
	 * Records the current local year, month (1 to 12) and day that isFirstDay later compares
	 * against.
	 */
	public void saveFirstDay() {
		Log.v("Main", "SaveFirstDay");
		String spname;
		Context ctx = ChessMain.uiinstance;
		spname = ChessMain.StrPublishID;
		//要系统日期，存入Preference
		SharedPreferences sdf = ctx.getSharedPreferences(spname,Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferences = sdf.edit();
		Calendar calendar = Calendar.getInstance();
		int datecurrent= calendar.get(Calendar.YEAR);
		int monthcurrent = calendar.get(Calendar.MONTH) + 1;
		int daycurrent = calendar.get(Calendar.DAY_OF_MONTH);
		sharedPreferences.putInt("FirstYear", datecurrent);
		sharedPreferences.putInt("FirstMonth", monthcurrent);
		sharedPreferences.putInt("FirstDay", daycurrent);
		sharedPreferences.commit();
	}
	
	public void saveStepIndex() {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Copies the current stepindex from the activity; getStepIndex reads it back.
		editor.putInt("stepindex", ChessMain.uiinstance.stepindex);
		editor.commit();
	}
	
	
	public void saveSelectedFruit() {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("selectedFruitIndex", ChessMain.uiinstance.selectedFruitIndex);
		editor.commit();
	}
	
	
    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * whether the active network is available.
     */
    public boolean isNetworkAvailable(Context ctx) {
        if (ctx != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }
	
	
	
	/**
	 * showPolicyDialog finds its tappable spans by the 《 and 》 marks, so this text must keep two
	 * bracketed titles: the first pair opens the user agreement and the second opens the privacy
	 * policy.
	 */
	public String  policyText = "欢迎使用经典中国象棋，本游戏适用于18+年龄使用，如果您已满18+，请您仔细查看"
			+ "\n此游戏采取单机AI模式，严禁任何形式赌博或辅助赌博等违法行为"
			+ "\n•《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储个人信息的情况，以及您所享有的相关权利。"
			+ "\n\n•为了向您提供游戏数据文件生成存储、用户登录功能服务，我们需要使用您的一些存储权限，获取设备信息权限及信息。"
			+ "\n\n•我们会采用业界领先的安全技术保护好您的个人信息。"
			+ "\n\n您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。"
			+ "\n\n如您同意，请点击“同意”开始接受我们的服务。";

	/**
	 * The flag is committed before the handler messages go out, so anything those messages start
	 * finds consent already stored.
	 */
	@Override
	public void onAgree() {
		//更新配置信息
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID, Context.MODE_PRIVATE);
		// 调用edit方法
		SharedPreferences.Editor editor = pref.edit();		
		editor.putBoolean("ysxy", true);
		editor.commit();	
		
		dialog.cancel();
		Message msg = Message.obtain();
		msg.what = 0;
		MMUApplication.getInstance().handler.sendMessage(msg);
		Message initmsg = Message.obtain();
		initmsg.what = 0;
		ChessMain.uiinstance.InitHandler.sendMessage(initmsg);
	}

	@Override
	public void onPrivacyPolicy() {
		// 示例：打开隐私政策网页
		// 在新的页面显示隐私政策

		Intent intent = new Intent(ChessMain.uiinstance, RuleActivity.class);
		// A privateRule of true marks this as the privacy-policy page, as opposed to
		// onUserAgreement's false.
		intent.putExtra("privateRule", true);
		intent.putExtra("url", "http://www.publisher.example/update/Protocolh/privateRulechinachess.html");
		ChessMain.uiinstance.startActivity(intent);

	}

	/**
	 * Stores refusal, closes the activity and kills the process, so the app does not continue past
	 * a refusal.
	 */
	@Override
	public void onDisagree() {
		SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID, Context.MODE_PRIVATE);
		// 调用edit方法
		SharedPreferences.Editor editor = pref.edit();		
		editor.putBoolean("ysxy", false);
		editor.commit();	
		dialog.cancel();
		ChessMain.uiinstance.finish();
		android.os.Process.killProcess(android.os.Process.myPid());		
	}

	@Override
	public void onUserAgreement() {
		// 示例：打开用户协议网页
		// 在新的页面显示用户协议
		Intent intent = new Intent(ChessMain.uiinstance, RuleActivity.class);
		// A privateRule of false marks this as the user-agreement page.
		intent.putExtra("privateRule", false);
		intent.putExtra("url", "http://www.publisher.example/update/Protocolh/userRules.html");
		ChessMain.uiinstance.startActivity(intent);
	}
	
	

    /**
     * cancelable controls back and outside-tap dismissal and also picks which row is shown: the
     * checkbox row when true, the tip row when false.
     */
    public void showPolicyDialog(boolean cancelable,Context context,String title, final String text,int colorId, final PolicyDialogListener listener) {
	    // 使用自定义主题
		dialog = new Dialog(context, R.style.POLICY_DIALOG);
	    // 指定 dialog 的触摸监听策略，参数 true 表示点击 dialog 外面关闭 dialog
	    dialog.setCanceledOnTouchOutside(cancelable);
	    dialog.setCancelable(cancelable);
	    // 加载 dialog 的自定义布局
	    dialog.setContentView(R.layout.layout_rule);
	    DisplayMetrics dm = ChessMain.uiinstance.getResources().getDisplayMetrics();
	    int screenWidth = dm.widthPixels;
	    int screenHeight = dm.heightPixels;
	    
        // 设置 dialog 的宽度和高度
	    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
	    // Example: a 1080×1920 screen gives 756×1344, with the fractions cut off by the int cast.
	    layoutParams.width = (int) (screenWidth * 0.7); // 宽度为屏幕宽度的 70%
	    layoutParams.height = (int) (screenHeight * 0.7); // 高度为屏幕高度的 70%
	    dialog.getWindow().setAttributes(layoutParams);
	
	    dialog.show();
	    // 获取"同意"
	    TextView tv_ok = dialog.findViewById(R.id.tv_ok);
	    // 获取"不同意"
	    TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
	    // "隐私政策"
	    TextView tvTitle =  dialog.findViewById(R.id.tv_title);
	    // "用户协议和隐私政策"
	    TextView tvText =  dialog.findViewById(R.id.tv_text);
	    
	    tvTitle.setText(title);

	    agreeLayout = dialog.findViewById(R.id.yszc_tongyi);
		tipLayout = dialog.findViewById(R.id.yszc_tongyitishi);
		
		agreeCheckBox = dialog.findViewById(R.id.yszccheckBox);		        
        // Exactly one of the two rows is visible.
        if (cancelable) {
			agreeLayout.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
	    }else{
			agreeLayout.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);	    	
	    }
        // 获取第一个 "《" 的索引
	    int startIndex1 = text.indexOf("《");
	    // 获取第一个 "》" 的索引，并加上一个字符的长度，可以确保 "》" 被包含在 span 中
	    int endIndex1 = text.indexOf("》") + 1;
	    // 获取第二个 "《" 的索引，从第一个 "《" 之后查找新的
	    int startIndex2 = text.indexOf("《", startIndex1 + 1);

	    // 为"《用户协议》"设置点击事件和颜色
	    SpannableStringBuilder spannableString = new SpannableStringBuilder();
	    spannableString.append(text);
	    // 用户协议
	    spannableString.setSpan(new ClickableSpan() {
	        @Override
	        public void onClick(View view) {
	            // 处理点击事件
	            if (listener != null) {
	                listener.onUserAgreement();
	            }
	        }
	    }, startIndex1, endIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	    tvText.setText(spannableString);
	    // 设置文本颜色
	    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),
	            startIndex1, endIndex1,
	            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    // LinkMovementMethod makes the TextView pass taps on ClickableSpans to their onClick.
	    tvText.setMovementMethod(LinkMovementMethod.getInstance());
	    tvText.setText(spannableString);
	    // 设置第二个"《隐私政策》"
	    
	    // 查找最后一个 "》" 的索引，并加上一个字符的长度，可以确保 "》" 被包含在 span 中
	    if (startIndex2 != -1) {
	        // 为"《隐私政策》"设置点击事件和颜色
	        spannableString.setSpan(new ClickableSpan() {
	            @Override
	            public void onClick(View view) {
	                // 处理点击事件
	                if (listener != null) {
	                    listener.onPrivacyPolicy();
	                }
	            }
	        }, startIndex2, text.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        tvText.setText(spannableString);
	        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),
	                startIndex2, text.lastIndexOf("》") + 1,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        tvText.setMovementMethod(LinkMovementMethod.getInstance());
	        tvText.setText(spannableString);
	    }
	    
	    // "同意"按钮监听器
	    tv_ok.setOnClickListener(new View.OnClickListener() {
	
	        @Override
	        public void onClick(View v) {
	            // 点击 "同意" 按钮，取消 dialog
	            dialog.dismiss();
	            // 回调监听器的 agree() 方法
	            if (listener != null) {
	                listener.onAgree();
	            }
	        }
	    });
	    // "不同意"按钮监听器
	    tv_cancel.setOnClickListener(new View.OnClickListener() {
	
	        @Override
	        public void onClick(View v) {
	            // 点击 "不同意" 按钮，取消 dialog
	            dialog.dismiss();
	            // 回调监听器的 disagree() 方法
	            if (listener != null) {
	                listener.onDisagree();
	            }
	        }
	    });
	    
	    // Checking stores "ysxy" true, and unchecking stores both "ysxy" and "ysxyQX" false;
	    // either way the dialog closes without calling the listener, so no handler messages are
	    // sent.
	    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){//select
					SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID, Context.MODE_PRIVATE);
					// 调用edit方法
					SharedPreferences.Editor editor = pref.edit();		
					editor.putBoolean("ysxy", true);
					editor.commit();						
					dialog.cancel();
				}else{
					// 获取SharedPreferences对象
					SharedPreferences pref = ChessMain.uiinstance.getSharedPreferences(ChessMain.StrPublishID, Context.MODE_PRIVATE);
					// 调用edit方法
					SharedPreferences.Editor editor = pref.edit();					
					editor.putBoolean("ysxy", false);//点击取消，则取消同意与权限
					editor.putBoolean("ysxyQX", false);		
					editor.commit();		
					dialog.cancel();
				}
			}
		});

		
	
}

}
