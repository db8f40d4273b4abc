/*
 * Activity that shows a message picture centred on a transparent layout, with a small close image
 * at the picture's top-right corner. onCreate notifies the SDK UI handler and sizes the picture
 * from the screen size in dp and the SDK orientation flag. It then reads the ZHMessageInfo from
 * the intent extras, reports a display event, shows a local placeholder and loads the picture URL
 * asynchronously. The first back press is swallowed instead of reaching the default handling.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.bean.ZHMessageInfo;
import com.privilin.loginplugin.protocols.EventReportProtocol;
import com.privilin.loginplugin.resource.ResourceHelper;
import com.privilin.payPlugin.DensityUtils;
import com.privilin.payPlugin.utils.AsyncImageLoader;

public class ImageAndTextDialog extends Activity
{

	ZHMessageInfo messageInfo;
	private ImageView pictureView;
	String assistPackage = "me.privilin.androidassist";
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Handler mHandler = ZHLoginSDK.getInstance().getUiHandler(this);
		// The message carries only what = 1; its meaning is up to the handler returned by
		// ZHLoginSDK.
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		mHandler.sendMessage(msg);
		// 获取屏幕的宽高
		width = DensityUtils.px2dip(this, getWindow().getWindowManager().getDefaultDisplay().getWidth());
		height = DensityUtils.px2dip(this, getWindow().getWindowManager().getDefaultDisplay().getHeight());

		RelativeLayout parent = new RelativeLayout(this);
		LayoutParams lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		parent.setLayoutParams(lp);
		parent.setBackgroundColor(Color.TRANSPARENT);
		pictureView = new ImageView(this);
		// A fixed id is needed because the close image's ALIGN_RIGHT and ALIGN_TOP rules refer to
		// the picture by id.
		pictureView.setId(0x00110003);

		LayoutParams lp2 = null;
		if (ZHLoginSDK.orientation == 0)
		{
			// Uses integer dp arithmetic. For example, a 640dp wide screen gives 640/4*3 = 480 by
			// 640/2 = 320 dp, matching the 480x320 placeholder. The other branch uses the screen
			// height instead.
			lp2 = new LayoutParams(DensityUtils.dip2px(width / 4 * 3, this), DensityUtils.dip2px(width / 2, this));

		}
		else
		{
			lp2 = new LayoutParams(DensityUtils.dip2px(height / 2, this), DensityUtils.dip2px(height / 4 * 3, this));
		}
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		pictureView.setLayoutParams(lp2);
		

		ImageView close = new ImageView(this);
		close.setId(0x00100001);
		LayoutParams lp3 = new LayoutParams(DensityUtils.dip2px(30, this), DensityUtils.dip2px(30, this));
		lp3.addRule(RelativeLayout.ALIGN_RIGHT, pictureView.getId());
		lp3.addRule(RelativeLayout.ALIGN_TOP, pictureView.getId());
		close.setLayoutParams(lp3);
		close.setBackgroundDrawable(ResourceHelper.getInstance(this).getDrawable("dialog_close.png"));
		close.setOnClickListener(new CloseClickListener(this));

		Bundle bundle = getIntent().getExtras();
		// Without extras the picture gets no drawable, no URL and no click listener, and no event
		// is reported. With extras, messageInfo and its image-and-text message must be non-null,
		// since both are dereferenced.
		if (bundle != null)
		{
			messageInfo = (ZHMessageInfo) bundle.getSerializable("messageInfo");
			/**
			 * 图文消息弹出的统计
			 */
			EventReportProtocol epp = new EventReportProtocol(ImageAndTextDialog.this);
			// The event carries the message id and type joined into one value and is reported
			// before the image starts loading.
			epp.reportEvent("6", "101", DensityUtils.joinParams(new String[] {
					"" + messageInfo.getImageAndTextMessage().getId(), "" + messageInfo.getType() }), ImageAndTextDialog.this);

			String url = null;
			if (ZHLoginSDK.orientation == 0)
			{
				pictureView.setImageDrawable(ResourceHelper.getInstance(this).getDrawable("loading480x320.png"));
				url = messageInfo.getImageAndTextMessage().gethPictrueUrl();
			}
			else
			{
				pictureView.setImageDrawable(ResourceHelper.getInstance(this).getDrawable("loading320x480.png"));

				url = messageInfo.getImageAndTextMessage().getvPictrueUrl();
			}
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			imageLoader.displayImage(pictureView, url);
			pictureView.setOnClickListener(new PictureClickListener(this));
		}


		parent.addView(pictureView);
		parent.addView(close);

		setContentView(parent);
	}


	@Override
	protected void onStart()
	{
		super.onStart();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press is consumed, so the default back handling never sees it;
		// repeated events still go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
