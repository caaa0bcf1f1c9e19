/*
 * Wraps an inner text field between a left and a right icon, and passes its click, focus and text
 * events to one optional EventEditTextListener. The constructor inflates the layout by resource
 * name and picks the left icon, input type, length limit and hint from this view's tag. It then
 * registers this object as the field's focus and text watcher and as the right icon's click
 * handler. On every text change the right icon is refreshed as a delete button before the listener
 * hears of the change.
 */
package cn.evtelix.core.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import static cn.evtelix.support.ResUtils.getResId;

/**
 * 带输入事件的输入框
 */
public class EventEditText extends RelativeLayout implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener {

	private ImageView ivLeft;
	private ImageView ivRight;
	private EditText etInput;

	private EventEditTextListener listener;

	/**
	 * Tag values compared as strings against the view's tag; being final and set to constants,
	 * these instance fields can serve as switch labels.
	 */
	public final String PHONE_NUMBER_TYPE = "1";
	public final String NUMBER_CODE_TYPE = "2";
	public final String ACCOUNT_TYPE = "3";
	public final String PWD_TYPE = "4";
	public final String ID_CARD_NAME_TYPE = "5";
	public final String ID_CARD_TYPE = "6";

	public EventEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public EventEditText(Context context) {
		this(context, null);
	}

	public EventEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(getResId(context, "hl_core_event_edittext", "layout"), this);

		ivLeft = findViewById(getResId(context, "hl_core_eet_left_img", "id"));
		ivRight = findViewById(getResId(context, "hl_core_eet_right_img", "id"));
		etInput = findViewById(getResId(context, "hl_core_eet_input_view", "id"));

		etInput.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// getTag is not overridden, so this reads the layout's own tag; a tag that is not a String
		// would throw ClassCastException at the cast below.
		if (getTag() != null) {
			switch ((String) getTag()) {
			case PHONE_NUMBER_TYPE:
				ivLeft.setBackgroundResource(getResId(context, "hl_icon_phone", "drawable"));
				etInput.setInputType(InputType.TYPE_CLASS_PHONE);
				// Example: tag "1" gives the phone icon, the phone keypad and at most 13
				// characters, and tag "2" gives digits with at most 6.
				etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
				break;
			case NUMBER_CODE_TYPE:
				ivLeft.setBackgroundResource(getResId(context, "hl_icon_verify_code", "drawable"));
				etInput.setInputType(InputType.TYPE_CLASS_NUMBER);
				etInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
				break;
			case ACCOUNT_TYPE:
				ivLeft.setBackgroundResource(getResId(context, "hl_icon_account", "drawable"));
				break;
			case PWD_TYPE:
				ivLeft.setBackgroundResource(getResId(context, "hl_icon_password", "drawable"));
				break;
			case ID_CARD_NAME_TYPE:
				ivLeft.setVisibility(View.GONE);
				// With the left icon gone, a fixed 20-pixel left padding keeps the text off the
				// edge.
				etInput.setPadding(20, 0, 0, 0);
				etInput.setHint(getResId(context, "hl_dialog_real_name_real_name", "string"));
				break;
			case ID_CARD_TYPE:
				ivLeft.setVisibility(View.GONE);
				etInput.setPadding(20, 0, 0, 0);
				etInput.setHint(getResId(context, "hl_dialog_real_name_id_card", "string"));
				break;
			}
		}

		setListener();
	}

	private void setListener() {

		ivRight.setOnClickListener(this);

		etInput.setOnFocusChangeListener(this);
		etInput.addTextChangedListener(this);
	}

	public ImageView getRightImageView() {
		return ivRight;
	}

	public EditText getEditText() {
		return etInput;
	}

	public void setHint(String text) {
		etInput.setHint(text);
	}

	public void setInputType(int inputType) {
		etInput.setInputType(inputType);
	}

	public int getInputType() {
		return etInput.getInputType();
	}

	/**
	 * tag 设置到内部输入框上
	 *
	 * @param tag
	 *            注册：1 手机号，2 验证码。登录：3 账号，4 密码。实名认证弹窗：5 姓名，6 身份证。
	 */
	@Override
	public void setTag(Object tag) {
		// Goes to the inner field, not to this layout, so a tag set in code after construction
		// changes neither the setup above nor setDeleteButton, which both read this layout's tag.
		etInput.setTag(tag);
	}

	/**
	 * A null source fails at toString; the cursor is then placed after the last character.
	 */
	public void setText(CharSequence source) {
		etInput.setText(source);
		String text = source.toString();
		setDeleteButton(text);
		etInput.setSelection(text.length());
	}

	public String getText() {
		return etInput.getText().toString();
	}

	public void setEventEditTextListener(EventEditTextListener listener) {
		this.listener = listener;
	}

	/**
	 * 过滤输入的字符,如空格
	 */
	public void filterSpace() {
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Only an insertion that is exactly one space or one newline is dropped (returning
				// "" removes it); pasted text with spaces inside passes, since null keeps the
				// source unchanged.
				if (source.toString().equals(" ") || source.toString().contentEquals("\n")) {
					return "";
				}
				return null;
			}
		};
		// Replaces the whole filter array, so a LengthFilter set in initView for tags "1" or "2"
		// no longer applies.
		etInput.setFilters(new InputFilter[] { filter });
	}

	/******************** TextWatcher begin *******************/

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (listener != null) {
			listener.beforeTextChanged(etInput, s, start, count, after);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The delete button is updated first, so the listener sees it already shown or hidden for
		// the new text.
		setDeleteButton(s.toString());
		if (listener != null) {
			listener.onTextChanged(etInput, s, start, before, count);
		}
	}

	/**
	 * 如果密码输入控件,不显示删除按钮
	 */
	private void setDeleteButton(String s) {
		// With no tag, or with the password tag, the right icon is never touched here.
		if (getTag() == null) {
			return;
		}
		if (PWD_TYPE.equals(getTag())) {
			return;
		}
		if (s.length() > 0) {
			ivRight.setBackgroundResource(getResId(getContext(), "hl_icon_delete", "drawable"));
			// Replaces the click handler set in setListener, so after the first non-empty text a
			// tap clears the field instead of reaching onViewClick.
			ivRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing fires onTextChanged with an empty string, which hides this button
					// again.
					etInput.setText("");
				}
			});
			ivRight.setVisibility(View.VISIBLE);
		} else {
			ivRight.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			listener.afterTextChanged(etInput, s);
		}
	}

	/******************** TextWatcher end *******************/

	/**
	 *
	 * Interface definition for a callback to be invoked when a view that
	 * EventEditText's inner components is clicked
	 */
	public interface EventEditTextListener {
		void onViewClick(View v);

		void onFocusChange(View v, boolean hasFocus);

		void beforeTextChanged(View v, CharSequence s, int start, int count, int after);

		void onTextChanged(View v, CharSequence s, int start, int before, int count);

		void afterTextChanged(View v, Editable s);
	}

	/**************** implements *******************/

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onViewClick(v);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (listener != null) {
			listener.onFocusChange(v, hasFocus);
		}
	}

	public void setSelection(int index) {
		etInput.setSelection(index);
	}
}
