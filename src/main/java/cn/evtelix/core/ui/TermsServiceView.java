/*
 * Shows a consent row with two underlined links and a tappable checkbox area. The links open the
 * service agreement and privacy notice addresses held in the SDK's init data in a web activity.
 * The checkbox state lives only in isCheck and is read through getCheck. It starts false, which
 * matches the unchecked icon set in initView.
 */
package cn.evtelix.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.nat.EvtelixWebActivity;
import cn.evtelix.core.utils.Logcat;

import static cn.evtelix.support.ResUtils.getResId;

public class TermsServiceView extends RelativeLayout {

	private TextView tvServerText;// 登录/注册Button 后面“服务协议” “和” “隐私政策”
	private TextView andText;
	private TextView tvGameServer;
	private TextView tvGamePrivate;
	private ImageView imgServerSelected;
	/**
	 * Kept in step with the checkbox image by select; nothing else writes it.
	 */
	private boolean isCheck;
	private View flServerSelected;

	public TermsServiceView(Context context) {
		this(context, null);
	}

	public TermsServiceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TermsServiceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void setWhiteTextColor() {
		if (tvServerText != null) {
			tvServerText.setTextColor(Color.WHITE);
		}
		if (andText != null) {
			andText.setTextColor(Color.WHITE);
		}
		if (tvServerText != null) {
			tvServerText.setTextColor(Color.WHITE);
		}
		if (tvGameServer != null) {
			tvGameServer.setTextColor(Color.WHITE);
		}
		if (tvGamePrivate != null) {
			tvGamePrivate.setTextColor(Color.WHITE);
		}
	}

	public boolean getCheck() {
		return isCheck;
	}

	private void initView(final Context context) {
		LayoutInflater.from(context).inflate(getResId(context, "hl_core_terms_service", "layout"), this);
		tvServerText = findViewById(getResId(context, "hl_core_tv_server_text", "id"));
		andText = findViewById(getResId(context, "hl_core_tv_and", "id"));
		tvGameServer = findViewById(getResId(context, "hl_core_tv_game_server", "id"));
		tvGamePrivate = findViewById(getResId(context, "hl_core_tv_game_private", "id"));

		imgServerSelected = findViewById(getResId(context, "hl_core_tv_server_selected", "id"));
		flServerSelected = findViewById(getResId(context, "hl_core_fl_server_selected", "id"));

		imgServerSelected.setBackgroundResource(getResId(context, "hl_icon_uncheck", "drawable"));

		// setFlags replaces the paint's whole flag set, anti-aliasing included, so anti-aliasing
		// is turned back on after it; reversing the two lines would leave it off.
		tvGameServer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvGameServer.getPaint().setAntiAlias(true);

		tvGameServer.setOnClickListener(v -> {
			// If init data is not loaded yet the tap does nothing and logs nothing; an empty
			// address is only logged.
			if (EvtelixSdkImpl.initBean != null) {
				String gameServerLink = EvtelixSdkImpl.initBean.serviceAgreementUrl;
				if (!TextUtils.isEmpty(gameServerLink)) {
					EvtelixWebActivity.start(context, gameServerLink, true);
				} else {
					Logcat.e("跳转失败，游戏服务隐私链接为空");
				}
			}
		});

		tvGamePrivate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvGamePrivate.getPaint().setAntiAlias(true);

		tvGamePrivate.setOnClickListener(v -> {
			if (EvtelixSdkImpl.initBean != null) {
				String gamePrivateLink = EvtelixSdkImpl.initBean.privacyNoticeUrl;
				if (!TextUtils.isEmpty(gamePrivateLink)) {
					EvtelixWebActivity.start(context, gamePrivateLink, true);
				} else {
					Logcat.e("跳转失败，游戏服务隐私链接为空");
				}
			}
		});

		// Taps on the surrounding area, not on the image alone, toggle the state.
		flServerSelected.setOnClickListener(v -> {
			select(context);
		});
	}

	public void select(Context context) {
		// Each call flips the state: unchecked becomes checked with the checked icon, and a second
		// call restores the unchecked icon.
		if (isCheck) {
			imgServerSelected.setBackgroundResource(getResId(context, "hl_icon_uncheck", "drawable"));
			isCheck = false;
		} else {
			imgServerSelected.setBackgroundResource(getResId(context, "hl_icon_checked", "drawable"));
			isCheck = true;
		}
	}

}
