/*
 * A DialogFragment base that inflates a layout chosen at construction, or taken from
 * getDefaultLayout, and reports button clicks and cancel to an OnButtonClickListener. Its setters
 * return this so callers can chain them before show. Button texts or text resource ids, button
 * ids, the close flag and the button background ids live in fields that onSaveInstanceState writes
 * to the Bundle and onCreate reads back, so they survive recreation. A click on a Button held in
 * mButtons goes first to onClickButton, then to the listener, and dismisses the dialog unless one
 * of them claims it. Work that needs the fragment resumed, such as close, is queued and run in
 * onResume.
 */
package com.qualavan.sleep.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.qualavan.sleep.R;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.app.SleepApplication;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 封装了一些基础功能的Dailog：可以把内容布局直接从layout文件解析设置到Dialog
 * 
 */
public class BaseDialog extends DialogFragment implements View.OnClickListener {

	public interface OnButtonClickListener {
		/**
		 * 接口定义
		 * 
		 * @param dialog
		 *            : 点击按钮所属的Dailog
		 * @param button
		 *            : 被点击的按钮的索引
		 * @return false：点击操作会去关闭Dailog，true：点击操作只返回，不去关闭Dailog
		 */
		boolean onButtonClick(BaseDialog dialog, int button);
	}

	/**
	 * Index passed to the listener by onCancel, so a back press or outside touch can be told apart
	 * from a real button; being negative, getButton returns null for it.
	 */
	public static final int BUTTON_INDEX_CANCEL = -1;

	/** 内容的布局文件ID */
	private int mResId;

	/** 内容的布局文件ID */
	protected int mContentResId;

	/** 内容视图 */
	protected View mContentView;

	/** 是否显示关闭按钮button */
	private boolean mShowClose = false;

	/** 按钮id列表 */
	private ArrayList<Integer> mButtonIds;

	/** 按钮文字列表 */
	private ArrayList<String> mButtonTextList;

	/** 按钮文字的资源id列表 */
	private ArrayList<Integer> mButtonTextResIdList;

	/** 按钮列表 */
	protected List<Button> mButtons;

	/** 按钮点击事件监听器 */
	protected OnButtonClickListener mListener;

	/**
	 * Created on the first addOnDismissListener call; while it is null, onDismiss notifies no one.
	 */
	private List<DialogInterface.OnDismissListener> onDismissListeners;

	/** 左侧按钮背景资源id */
	protected int mFirstButtonBackgroundResId = 0;

	/** 右侧按钮背景资源Id */
	protected int mLastButtonBackgroundResId = 0;

	/** 中间按钮背景资源id */
	protected int mCenterButtonBackgroundResId = 0;

	/** 唯一按钮背景资源id */
	protected int mOneButtonBackgroundResId = 0;

	/**
	 * Set by createSubViews and cleared in onDestroyView, so sub views are built once for each
	 * created view.
	 */
	private boolean mCreated;

	/**
	 * Bundle keys shared by onSaveInstanceState and onCreate; each must stay distinct and
	 * unchanged between the two, or restored fields read the wrong entries.
	 */
	private static final String KEY_LAYOUT_RES_ID = "resid";

	private static final String KEY_IS_SHOW_CLOSE = "closebtn";

	private static final String KEY_BUTTON_ID_LIST = "ids";

	private static final String KEY_BUTTON_TEXT_LIST = "list";

	private static final String KEY_BUTTON_TEXT_RES_LIST = "hehe";

	private static final String KEY_BACKGROUND_LEFT_BUTTON = "leftbtnid";

	private static final String KEY_BACKGROUND_RIGHT_BUTTON = "rightbtnid";

	private static final String KEY_BACKGROUND_CENTER_BUTTON = "bgid";

	private static final String KEY_BACKGROUND_ONE_BUTTON = "btnid";

	/**
	 * Tasks queued by addResumeTask while the fragment is not resumed, run in insertion order by
	 * onResume.
	 */
	private LinkedList<Runnable> mResumeTask = new LinkedList<Runnable>();

	public BaseDialog() {
		// Passing 0 makes initBaseDialog fall back to getDefaultLayout; since that runs from the
		// constructor, an override runs before the subclass's own field initializers.
		this(0);
	}

	public BaseDialog(int resLayoutId) {
		initBaseDialog(resLayoutId, R.style.BaseDialog);
	}

	/**
	 * A null listener is skipped but still creates the list; adding the same listener twice makes
	 * it fire twice.
	 */
	public void addOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
		if (onDismissListeners == null) {
			onDismissListeners = new ArrayList<DialogInterface.OnDismissListener>();
		}
		if (dismissListener != null) {
			onDismissListeners.add(dismissListener);
		}
	}

	/**
	 * Runs the task at once when resumed, otherwise defers it; for example close() called while
	 * paused dismisses on the next resume.
	 */
	protected void addResumeTask(Runnable task) {
		if (isResumed()) {
			task.run();
		} else {
			mResumeTask.add(task);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Runnable runnable;
		// poll removes each task before running it, so every queued task runs only once; tasks
		// added from inside a task run at once, because isResumed is already true after
		// super.onResume.
		while ((runnable = mResumeTask.poll()) != null) {
			runnable.run();
		}
	}

	protected int getScreenWidth() {
		// Width and height come from the application context's default display, in pixels, not
		// from the dialog window.
		WindowManager wm = (WindowManager) SleepApplication.currentApplication().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	protected int getScreenHeight() {
		WindowManager wm = (WindowManager) SleepApplication.currentApplication().getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated fragment has saved state; a saved layout id of 0 is ignored so the
		// constructor's id stays, while the lists come back null if they were null when saved.
		if (savedInstanceState != null) {
			int resId = savedInstanceState.getInt(KEY_LAYOUT_RES_ID);
			if (resId != 0) {
				mResId = resId;
			}
			mShowClose = savedInstanceState.getBoolean(KEY_IS_SHOW_CLOSE);
			mFirstButtonBackgroundResId = savedInstanceState.getInt(KEY_BACKGROUND_LEFT_BUTTON);
			mLastButtonBackgroundResId = savedInstanceState.getInt(KEY_BACKGROUND_RIGHT_BUTTON);
			mCenterButtonBackgroundResId = savedInstanceState.getInt(KEY_BACKGROUND_CENTER_BUTTON);
			mOneButtonBackgroundResId = savedInstanceState.getInt(KEY_BACKGROUND_ONE_BUTTON);

			mButtonTextList = savedInstanceState.getStringArrayList(KEY_BUTTON_TEXT_LIST);
			mButtonTextResIdList = savedInstanceState.getIntegerArrayList(KEY_BUTTON_TEXT_RES_LIST);
			mButtonIds = savedInstanceState.getIntegerArrayList(KEY_BUTTON_ID_LIST);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_LAYOUT_RES_ID, mResId);
		outState.putBoolean(KEY_IS_SHOW_CLOSE, mShowClose);
		outState.putInt(KEY_BACKGROUND_LEFT_BUTTON, mFirstButtonBackgroundResId);
		outState.putInt(KEY_BACKGROUND_RIGHT_BUTTON, mLastButtonBackgroundResId);
		outState.putInt(KEY_BACKGROUND_CENTER_BUTTON, mCenterButtonBackgroundResId);
		outState.putInt(KEY_BACKGROUND_ONE_BUTTON, mOneButtonBackgroundResId);

		// Lists are stored as they are, null included, and onCreate reads them back with the same
		// keys.
		outState.putStringArrayList(KEY_BUTTON_TEXT_LIST, mButtonTextList);
		outState.putIntegerArrayList(KEY_BUTTON_TEXT_RES_LIST, mButtonTextResIdList);
		outState.putIntegerArrayList(KEY_BUTTON_ID_LIST, mButtonIds);
		super.onSaveInstanceState(outState);
	}

	protected void initBaseDialog(int resLayoutId, int styleId) {
		// A 0 layout id falls back to the subclass default; the dialog starts out cancelable and
		// takes the given style.
		if (resLayoutId != 0) {
			mResId = resLayoutId;
		} else {
			mResId = getDefaultLayout();
		}
		setCancelable(true);
		if (styleId != 0) {
			setStyle(DialogFragment.STYLE_NORMAL, styleId);
		} else {
			setStyle(DialogFragment.STYLE_NORMAL, styleId);
		}
	}

	public BaseDialog canCancel(boolean cancelable) {
		setCancelable(cancelable);
		return this;
	}

	/**
	 * The flag is only stored and saved here.
	 */
	public BaseDialog showCloseButton(boolean show) {
		mShowClose = show;
		return this;
	}

	public BaseDialog setButtons(List<String> buttons) {
		// A null list changes nothing; otherwise the resource id list is cleared, so only one form
		// of button text is held at a time.
		if (buttons != null) {
			mButtonTextResIdList = null;
			if (buttons instanceof ArrayList) {
				// An ArrayList argument is kept by reference, so later changes the caller makes to
				// it show up here; other list types are copied.
				mButtonTextList = (ArrayList<String>) buttons;
			} else {
				mButtonTextList = new ArrayList<String>(buttons);
			}
		}
		return this;
	}

	public BaseDialog setButtons(String... buttons) {
		if (buttons != null) {
			mButtonTextResIdList = null;
			List<String> tmp = Arrays.asList(buttons);
			// Arrays.asList returns its own fixed-size list type rather than java.util.ArrayList,
			// so this takes the copying branch and the result can grow.
			if (tmp instanceof ArrayList<?>) {
				mButtonTextList = (ArrayList<String>) tmp;
			} else {
				mButtonTextList = new ArrayList<String>(tmp);
			}
		}
		return this;
	}

	public BaseDialog setButtons(Integer... buttons) {
		// Resource id form: clears the plain text list, the mirror of the String overloads.
		if (buttons != null) {
			mButtonTextList = null;
			List<Integer> tmp = Arrays.asList(buttons);
			if (tmp instanceof ArrayList<?>) {
				mButtonTextResIdList = (ArrayList<Integer>) tmp;
			} else {
				mButtonTextResIdList = new ArrayList<Integer>(tmp);
			}
		}
		return this;
	}

	public BaseDialog setContent(int contentId) {
		// A non-zero id replaces any content view; 0 clears both, leaving no custom content.
		if (contentId != 0) {
			mContentResId = contentId;
			mContentView = null;
		} else {
			mContentResId = 0;
			mContentView = null;
		}
		return this;
	}

	public BaseDialog setContent(View contentView) {
		// A view replaces any layout id; null clears both.
		if (contentView != null) {
			mContentResId = 0;
			mContentView = contentView;
		} else {
			mContentResId = 0;
			mContentView = null;
		}
		return this;
	}

	public BaseDialog setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * 子类在实现时调用方法 setButtonIds(id1, id2, id3...)
	 * 
	 * @param buttons
	 * @return
	 */
	protected BaseDialog setButtonIds(Integer... buttons) {
		// A null array leaves the previous ids unchanged; the array is copied, as in setButtons.
		if (buttons != null) {
			List<Integer> tmp = Arrays.asList(buttons);
			if (tmp instanceof ArrayList<?>) {
				mButtonIds = (ArrayList<Integer>) tmp;
			} else {
				mButtonIds = new ArrayList<Integer>(tmp);
			}
		}
		return this;
	}

	public Button getButton(int buttonIndex) {
		// Returns null for a negative index such as BUTTON_INDEX_CANCEL, for an index past the
		// end, and while mButtons is null.
		if (buttonIndex < 0) {
			return null;
		}
		if (mButtons != null) {
			if (buttonIndex >= mButtons.size()) {
				return null;
			} else {
				return mButtons.get(buttonIndex);
			}
		} else {
			return null;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching to the container; DialogFragment adds the view to its own
		// dialog.
		return inflater.inflate(mResId, container, false);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener's return value has no effect here because the dialog is already being
		// cancelled.
		if (mListener != null) {
			mListener.onButtonClick(this, BUTTON_INDEX_CANCEL);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Listeners run after super, in the order they were added.
		super.onDismiss(dialog);
		if (onDismissListeners == null) {
			return;
		}
		for (DialogInterface.OnDismissListener listener : onDismissListeners) {
			listener.onDismiss(dialog);
		}
	}

	@Override
	public void onStart() {
		// Attributes are set before super.onStart, which is where DialogFragment shows the dialog;
		// the window defaults to wrap-content and centred, and adjustLayoutParams can override
		// that.
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();

			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			adjustLayoutParams(lp);
			window.setAttributes(lp);
		}
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mCreated = false;
	}

	public boolean show() {
		// Shows over the top activity known to ActivityManager, with an empty tag.
		return show(ActivityManager.shareInstance().getTopActivity(), "");
	}

	public boolean show(Activity activity, String tag) {
		// Returns true only for a FragmentActivity whose dialog is not yet visible and whose show
		// call does not throw; any exception from show gives false.
		if (activity instanceof FragmentActivity) {
			FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
			try {
				if (!isVisible()) {
					show(fragmentManager, tag);
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	public void close() {
		// The dismiss waits until resumed, is skipped if the fragment is detached, being removed
		// or has no manager, and tolerates state that has already been saved.
		addResumeTask(new Runnable() {

			@Override
			public void run() {
				if (!isDetached() && !isRemoving() && getFragmentManager() != null) {
					dismissAllowingStateLoss();
				}
			}
		});
	}

	protected void createSubViews(ViewGroup container) {
		// The mCreated guard makes this body run once until onDestroyView clears the flag.
		if (!mCreated) {
			mCreated = true;

		}
	}

	protected int getDefaultLayout() {
		// Subclasses return their layout here; it is read only when the constructor receives 0.
		return 0;
	}

	/**
	 * lp already holds wrap-content size and centre gravity; changes made here are applied by
	 * onStart.
	 */
	protected void adjustLayoutParams(WindowManager.LayoutParams lp) {
	}

	/**
	 * Receives a button index from onClick, not a view id; returning true consumes the click, so
	 * the listener is not called and the dialog stays open.
	 */
	protected boolean onClickButton(int id) {
		return false;
	}

	private AttributeSet loadButtonAttributeSet(int defaultBtnBackgroundId) {
		XmlResourceParser parser = getResources().getLayout(defaultBtnBackgroundId);
		AttributeSet set = Xml.asAttributeSet(parser);
		try {
			int type;
			// 跳到第一个开始标签
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}
		} catch (Exception e) {

		}
		return set;
	}

	private void setButtonBackground(Button btn, int index, int size) {
		// Chooses a background by position: with 3 buttons, index 0 takes the first, index 2 the
		// last and index 1 the centre background; a single button takes the one-button background;
		// an id of 0 keeps the button's own background.
		if (size == 1) {
			if (mOneButtonBackgroundResId != 0) {
				btn.setBackgroundResource(mOneButtonBackgroundResId);
			}
		} else {
			if (index == 0) {
				if (mFirstButtonBackgroundResId != 0) {
					btn.setBackgroundResource(mFirstButtonBackgroundResId);
				}
			} else if (index == size - 1) {
				if (mLastButtonBackgroundResId != 0) {
					btn.setBackgroundResource(mLastButtonBackgroundResId);
				}
			} else {
				if (mCenterButtonBackgroundResId != 0) {
					btn.setBackgroundResource(mCenterButtonBackgroundResId);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			if (mButtons == null) {
				return;
			}
			// A Button outside mButtons gives indexOf -1, the same value as BUTTON_INDEX_CANCEL.
			int btnIdx = mButtons.indexOf(v);
			if (onClickButton(btnIdx)) {
				return;
			}
			// The dialog closes when there is no listener or when the listener returns false.
			boolean needClose = false;
			if (mListener != null) {
				if (!mListener.onButtonClick(this, btnIdx)) {
					needClose = true;
				}
			} else {
				needClose = true;
			}
			if (needClose) {
				this.dismissAllowingStateLoss();
			}
		}
	}

}
