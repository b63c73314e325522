/*
 * Builds a configurable title bar by inflating the custom_title layout into this LinearLayout and
 * then tuning the inflated children from XML attributes. Attributes are read first from the
 * titelCustom_attr styleable. The layout is then inflated and its child views are bound to the
 * public fields. Next the code applies text, colours, visibility, right-side ordering rules, touch
 * listeners and images. The TypedArray is recycled only at the end, because the colour checks
 * still query it after inflation.
 */
package com.beltevan.jiuze.definewidget.titel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;

public class TitelCustom extends LinearLayout {
	/**
	 * Public so code that holds the bar can reach the inflated children directly; these fields are
	 * assigned only inside init.
	 */
	public ImageView img_title_left;
	public TextView tv_title_left;
	public ImageView img_title_right;
	public ImageView img2_title_right;
	public TextView tv_title_tv;
	public TextView tv_title_right;
	public View v_bottom;
	private Context context;

	/**
	 * This constructor does not call init, so no layout is inflated and every view field stays
	 * null.
	 */
	public TitelCustom(Context context) {
		super(context);
		this.context = context;
	}

	public TitelCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);

	}

	public TitelCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);

	}

	@SuppressWarnings("deprecation")
	private void init(AttributeSet attrs) {
		// Every attribute is read before inflation, but the array stays open until recycle at the
		// end because the hasValue checks further down still use it.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.titelCustom_attr);

		// 获取xml中的自定义属声明
		String title_name = typedArray.getString(R.styleable.titelCustom_attr_title_name);
		String title_right_btn_text = typedArray.getString(R.styleable.titelCustom_attr_title_right_btn_text);
		String title_left_tv_text = typedArray.getString(R.styleable.titelCustom_attr_title_left_tv_text);
		

		// -1 when not set; hasValue below tells that from an opaque white (0xFFFFFFFF) given in XML.
		int title_color_bg = typedArray.getColor(
				R.styleable.titelCustom_attr_title_color_bg, -1);
		int title_color_text = typedArray.getColor(
				R.styleable.titelCustom_attr_title_color_text, -1);

		// Defaults: the left image, the bottom view and every defOnTouch flag are on unless XML
		// turns them off; the right image, second image, right button and left text are off unless
		// XML turns them on.
		boolean title_right_img_show = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_right_img_show, false);
		boolean title_right_img2_defOnTouch =  typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_right_img2_defOnTouch, true);
		boolean title_right_img2_show = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_right_img2_show, false);
		boolean title_right_btn_show = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_right_btn_show, false);
		boolean title_left_show = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_left_show, true);
		boolean title_right_btn_defOnTouch = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_right_btn_defOnTouch, true);
		boolean title_right_img_defOnTouch = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_right_img_defOnTouch, true);
		
		boolean  title_left_defOnTouch = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_left_defOnTouch, true);

		Drawable title_right_img_src = typedArray
				.getDrawable(R.styleable.titelCustom_attr_title_right_img_src);
		Drawable title_left_img_src = typedArray
				.getDrawable(R.styleable.titelCustom_attr_title_left_img_src);
		
		Drawable title_right_img2_src = typedArray
				.getDrawable(R.styleable.titelCustom_attr_title_right_img2_src);

		// -1 means no resource was given; the check further down skips setBackgroundResource in
		// that case.
		int title_right_btn_img_src = typedArray.getResourceId(
				R.styleable.titelCustom_attr_title_right_btn_img_src, -1);
		
		boolean title_v_bottom_show = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_v_bottom_show, true);
		boolean title_left_tv_show = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_left_tv_show, false);
		boolean title_left_tv_defOnTouch = typedArray.getBoolean(
				R.styleable.titelCustom_attr_title_left_tv_defOnTouch, true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout's children to this view, which is what lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.custom_title, this);

		img_title_left = (ImageView) findViewById(R.id.img_title_left);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		img_title_right = (ImageView) findViewById(R.id.img_title_right);
		img2_title_right = (ImageView) findViewById(R.id.img2_title_right);
		tv_title_tv = (TextView) findViewById(R.id.tv_title_tv);
		v_bottom = findViewById(R.id.v_bottom);

		// A null value means the attribute was absent, so the text from the layout file is kept.
		if (title_name != null)
			tv_title_tv.setText(title_name);

		if (typedArray.hasValue(R.styleable.titelCustom_attr_title_color_bg))
			setBackgroundColor(title_color_bg);
		if (typedArray.hasValue(R.styleable.titelCustom_attr_title_color_text))
			tv_title_tv.setTextColor(title_color_text);

		if (title_left_show)
			img_title_left.setVisibility(View.VISIBLE);
		else
			img_title_left.setVisibility(View.GONE);
		
		if (title_left_tv_show)
			tv_title_left.setVisibility(View.VISIBLE);
		else
			tv_title_left.setVisibility(View.GONE);
		if (title_right_img_show)
			img_title_right.setVisibility(View.VISIBLE);
		else
			img_title_right.setVisibility(View.GONE);
		if (title_right_img2_show)
			img2_title_right.setVisibility(View.VISIBLE);
		else
			img2_title_right.setVisibility(View.GONE);

		if (title_right_btn_show)
			tv_title_right.setVisibility(View.VISIBLE);
		else
			tv_title_right.setVisibility(View.GONE);

		// Chains the visible right-side views from right to left. With all three shown, the button
		// stays at the edge, img2 sits left of the button, and img sits left of img2. If a single
		// view is shown, or only img2 is shown without the button, the positions from the layout
		// file are used.
		if (title_right_img_show) {
			if (title_right_img2_show) {
				if (title_right_btn_show) {
					// The cast requires custom_title to place these children inside a
					// RelativeLayout.
					RelativeLayout.LayoutParams lP_img2_title_right = (RelativeLayout.LayoutParams) img2_title_right
							.getLayoutParams();
					lP_img2_title_right
							.addRule(RelativeLayout.LEFT_OF, R.id.tv_title_right);
					// A value of 0 removes the ALIGN_PARENT_RIGHT rule; otherwise it would still
					// pin img2 to the right edge alongside LEFT_OF.
					lP_img2_title_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							0);
					img2_title_right.setLayoutParams(lP_img2_title_right);

					RelativeLayout.LayoutParams lp_img_title_right = (RelativeLayout.LayoutParams) img_title_right
							.getLayoutParams();
					lp_img_title_right
							.addRule(RelativeLayout.LEFT_OF, R.id.img2_title_right);
					lp_img_title_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							0);
					img_title_right.setLayoutParams(lp_img_title_right);

				} else {
					// The button is hidden here, so only img is moved left of img2, and img2 keeps
					// its layout-file position.
					RelativeLayout.LayoutParams lp_img_title_right = (RelativeLayout.LayoutParams) img_title_right
							.getLayoutParams();
					lp_img_title_right
							.addRule(RelativeLayout.LEFT_OF, R.id.img2_title_right);
					lp_img_title_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							0);
					img_title_right.setLayoutParams(lp_img_title_right);

				}
			} else {
				// img and the button are shown and img2 is not, so img goes directly left of the
				// button.
				if (title_right_btn_show) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img_title_right
							.getLayoutParams();
					layoutParams.addRule(RelativeLayout.LEFT_OF,
							R.id.tv_title_right);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							0);
					img_title_right.setLayoutParams(layoutParams);
				}

			}

		} else {
			// The first image is hidden, so img2 is moved only when the button is also shown.
			if (title_right_img2_show&&title_right_btn_show) {
				RelativeLayout.LayoutParams lP_img2_title_right = (RelativeLayout.LayoutParams) img2_title_right
						.getLayoutParams();
				lP_img2_title_right.addRule(RelativeLayout.LEFT_OF,
						R.id.tv_title_right);
				lP_img2_title_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				img2_title_right.setLayoutParams(lP_img2_title_right);
			}
		}

		// Each clickable child gets ViewUtil's OnTouchListener_view_transparency unless its
		// defOnTouch attribute is set to false.
		if (title_left_defOnTouch) {
			img_title_left
				.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
		}
		if (title_left_tv_defOnTouch) {
			tv_title_left
			.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
		}
		if (title_right_btn_defOnTouch) {
			tv_title_right
				.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
		}
		if (title_right_img_defOnTouch) {
			img_title_right
				.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
		}
		if (title_right_img2_defOnTouch) {
			img2_title_right
					.setOnTouchListener(new ViewUtil.OnTouchListener_view_transparency());
		}
		// Null strings and drawables leave whatever the layout file already set.
		if (title_right_btn_text != null)
			tv_title_right.setText(title_right_btn_text);
		if (title_left_tv_text != null)
			tv_title_left.setText(title_left_tv_text);

		if (title_right_img_src != null)
			img_title_right.setImageDrawable(title_right_img_src);

		if (title_right_img2_src != null)
			img2_title_right.setImageDrawable(title_right_img2_src);

		if (title_left_img_src != null) {
			img_title_left.setImageDrawable(title_left_img_src);

		}
		if (title_right_btn_img_src != -1)
			tv_title_right.setBackgroundResource(title_right_btn_img_src);

		if (title_v_bottom_show)
			v_bottom.setVisibility(View.VISIBLE);
		else
			v_bottom.setVisibility(View.GONE);
		// Must stay last, since the recycled array cannot be queried again.
		typedArray.recycle();

	}
	
}
