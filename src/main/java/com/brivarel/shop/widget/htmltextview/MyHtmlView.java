/*
 * Splits an HTML string into an ordered list of text and image parts and shows each part as a
 * child view of this vertical layout. setData passes the string to getContentJson4Part, which cuts
 * it at paragraph tags. Each slice goes to getImagJson, which cuts it again around img tags.
 * getItem cleans every piece and numbers it from one StringBuffer counter that all of them share.
 * setData then adds an HtmlTextView for each non-image item, and an ImageView for each image item
 * that Utils.loadNet fills.
 */
package com.brivarel.shop.widget.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivarel.shop.R;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHtmlView extends LinearLayout {
	
	/**
	 * The raw string from the last setData call, returned by getmData; null before any call.
	 */
	private String mData = null;
	private List<String> mImageUrls = new ArrayList<String>();
	private List<String> mContents = new ArrayList<String>();
	/**
	 * Holds each HtmlTextView added by addTextView, in the order added.
	 */
	private List<HtmlTextView> textViewList = new ArrayList<HtmlTextView>();
	private ImageView[] mImage = null;
	private TextView[] mTextView = null;
	private int width = 0;
	
	public MyHtmlView(Context context) {
		this(context, null);
	}
	
	public MyHtmlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyHtmlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setDrawingCacheEnabled(false);
		setClipChildren(false);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Display width in pixels, read once when the view is built.
		width = wm.getDefaultDisplay().getWidth();
	}
	
	public static String replaceAllShow(String data, String regex, String replace) {
		data = data.replaceAll(regex, replace);
		return data;
	}

	/**
	 * Children are never removed here, so a second call adds its views after the first call's
	 * views. Any exception is caught and printed, and views added before the failure stay on
	 * screen. Items of type "text" and "desc" both become text views, because only "image" is
	 * tested.
	 */
	public void setData(String data) {
		try {
			mData = data;
			JSONArray array = getContentJson4Part(data);
			LogUtils.d("TAG", array.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					String type = item.optString("type");
					String value = item.optString("value");
					if(type.equals("image")) {
						addImageView(value);
					} else {
						addTextView(value);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addTextView(String value) {
		HtmlTextView tv = new HtmlTextView(getContext());
		tv.setText(Html.fromHtml(value));
		tv.setTextColor(getResources().getColor(R.color.textview_color19));
		tv.setPadding(Utils.dip2px(getContext(), 10), 0, Utils.dip2px(getContext(), 10), 0);
		// Picks a text size from bands of window width whose bounds are excluded. For example, 720
		// gives dip2px(9) and 1080 gives dip2px(6), while 1200, 640 or exactly 500 fall in no band
		// and get dip2px(15).
		int w = Utils.getWinWidth(getContext());
		if (w < 1500 && w > 1400) {
			tv.setTextSize(Utils.dip2px(getContext(), 4));
		} else if(w < 1120 && w > 1000) {
			tv.setTextSize(Utils.dip2px(getContext(), 6));
		} else if(w < 800 && w > 680) {
			tv.setTextSize(Utils.dip2px(getContext(), 9));
		} else if(w < 600 && w > 500) {
			tv.setTextSize(Utils.dip2px(getContext(), 11));
		} else if(w < 500 && w > 400) {
			tv.setTextSize(Utils.dip2px(getContext(), 13));
		} else {
			tv.setTextSize(Utils.dip2px(getContext(), 15));
		}
		
		textViewList.add(tv);
		addView(tv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LogUtils.d(">>>>>>>", ">>>>>>>>> " + value);
	}
	
	private void addImageView(String value) {
		// An empty URL adds no view at all.
		if (TextUtils.isEmpty(value))
			return;
		ImageView iv = new ImageView(getContext());
		iv.setPadding(Utils.dip2px(getContext(), 10), 0, Utils.dip2px(getContext(), 10), 0);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setMaxHeight(Utils.dip2px(getContext(), 640));
		iv.setMaxWidth(Utils.dip2px(getContext(), 360));
		iv.setAdjustViewBounds(true);
		// The loading drawable shows until loadNet replaces it, and it stays if loadNet throws.
		iv.setImageResource(R.drawable.loading);
		iv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(iv);
		LogUtils.d(">>>>>>>", ">>>2>>>>>> " + value);
		try {
			Utils.loadNet(getContext(), value, iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONObject getItem(String type, String value,
			StringBuffer id) {
		// value must not be null, since replaceAll is called on it before the empty check.
		value = value.replaceAll("\u00A0", " ");
		if (TextUtils.isEmpty(type) || TextUtils.isEmpty(value))
			return null;
		if ("text".equals(type)) {
			// Values that start with an embed or tableflag_ paragraph keep their inner markup and
			// lose only the p tags. Other text has every tag and every http, https or www URL
			// removed, and "u-arr-u" changes its type to desc.
			if (value.startsWith("<p><embed") || value.startsWith("<p><tableflag_")) {
				value = value.replaceAll("<p>", "").replaceAll("</p>", "");
			} else {
				if (value.indexOf("u-arr-u") != -1)
					type = "desc";
				value = value.replaceAll("<[^<^>]*?>", "").replaceAll(
						"</[^<^>]*?>", "").replaceAll(
						"((http|https)://|www\\.)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*[\\w\\-\\@?^=%&/~\\+#])?", "");
			}
		}
		
		if (TextUtils.isEmpty(value) || "\u00A0".equals(value)) {
			return null;
		}

		JSONObject itemObj = new JSONObject();
		try {
			// The item takes the current id, then the buffer is incremented in place: "3" gives id
			// "3" and leaves "4". Skipped pieces consume no number. The buffer must hold digits
			// for parseInt.
			itemObj.put("id", id.toString());
			int idIndex = Integer.parseInt(id.toString()) + 1;
			id.setLength(0);
			id.append(idIndex);
			itemObj.put("type", type);
			// Drops pairs of ideographic spaces (U+3000).
			itemObj.put("value", value.replace("\u3000\u3000", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return itemObj;
	}

	public static void getImagJson(String data, JSONArray contentArr, StringBuffer id) {
		if (TextUtils.isEmpty(data))
			return;
		int dataLenght = data.length();
		int s = 0;
		int e = dataLenght;
		while (s < dataLenght) {
			e = dataLenght;
			// Looks for the uppercase tag only when no lowercase "<img" follows s.
			int imageStartPos = data.indexOf("<img", s);
			if (imageStartPos < 0)
				imageStartPos = data.indexOf("<IMG", s);

			if (imageStartPos >= 0) {
				int imageEndPos = data.indexOf('>', imageStartPos);
				String url = "";
				if (imageEndPos > imageStartPos) {
					String item = data.substring(imageStartPos, imageEndPos + 1);
					// Takes the src value in double quotes. If the tag has no such attribute, the
					// pattern does not match and url stays the whole tag.
					url = item.replaceFirst(".*src=\"(.+?)\".*", "$1");
					// Trace of "ab<img src=\"x.png\">cd": text "ab" is emitted, then image
					// "x.png", and the next pass emits text "cd".
					if (imageStartPos == s) {
						s = imageEndPos + 1;
						if (!TextUtils.isEmpty(url)) {
							JSONObject obj = getItem("image", url, id);
							if (obj != null) {
								contentArr.put(obj);
							}
						}
					} else {
						e = imageStartPos;
						String value = data.substring(s, e);
						JSONObject obj = getItem("text", value, id);
						if (obj != null) {
							contentArr.put(obj);
						}
						s = imageEndPos + 1;
						if (!TextUtils.isEmpty(url)) {
							obj = getItem("image", url, id);
							if (obj != null) {
								contentArr.put(obj);
							}
						}
					}

				} else {
					// With no closing '>', the text before the tag is emitted and scanning resumes
					// one character past "<". The rest is then handled as text.
					e = imageStartPos;
					String value = data.substring(s, e);
					JSONObject obj = getItem("text", value, id);
					if (obj != null) {
						contentArr.put(obj);
					}
					s = imageStartPos + 1;
				}
			} else {
				String value = data.substring(s, e);
				s = dataLenght;
				JSONObject obj = getItem("text", value, id);
				if (obj != null) {
					contentArr.put(obj);
				}
			}
		}
	}

	public static JSONArray getContentJson4Part(String data) {
		JSONArray contentArr = new JSONArray();

		if (!TextUtils.isEmpty(data)) {
			// Numbering starts at 1 and runs on across every slice of this call.
			StringBuffer id = new StringBuffer("1");

			// 初始化对象
			int s, e;
			int dataLenght = data.length();
			s = 0;
			e = dataLenght;
			while (s < dataLenght) {
				e = dataLenght;
				// Also matches any tag that begins with "p", not only paragraphs.
				int pStart = data.indexOf("<p", s);
				if (pStart < 0)
					pStart = data.indexOf("<P", s);
				if (pStart < 0) {
					e = dataLenght;
					String realData = data.substring(s, e);
					if (!(TextUtils.isEmpty(realData))) {
						getImagJson(realData, contentArr, id);
					}
					s = dataLenght;
				} else {
					int pEndPos = data.indexOf("</p>", pStart);
					if (pEndPos < 0) {
						pEndPos = data.indexOf("</P>", pStart);
					}
					if (pEndPos == -1) {
						// For an unclosed paragraph, the slice runs up to the next paragraph start
						// or to the end of data.
						int pNewStart = data.indexOf("<p", pStart + 1);
						if (pNewStart < 0)
							pNewStart = data.indexOf("<P", pStart + 1);
						if (pNewStart == -1) {
							e = dataLenght;
							String realData = data.substring(pStart, e);
							if (!(TextUtils.isEmpty(realData))) {
								getImagJson(realData, contentArr, id);
							}
							s = dataLenght;
						} else {
							e = pNewStart;
							String realData = data.substring(pStart, e);
							if (!(TextUtils.isEmpty(realData))) {
								getImagJson(realData, contentArr, id);
							}
							s = pNewStart;
						}
					} else if (s == pStart) {
						// Adding 4 skips past "</p>", so the closing tag stays in the slice.
						s = pEndPos + 4;
						String realData = data.substring(pStart, pEndPos + 4);
						if (!(TextUtils.isEmpty(realData))) {
							getImagJson(realData, contentArr, id);
						}
					} else {
						// Text before a paragraph goes out first. Moving s to pStart makes the
						// next pass take the s == pStart branch. For "x<p>a</p>", this gives "x"
						// and then "<p>a</p>".
						e = pStart;
						String realData = data.substring(s, e);
						if (!(TextUtils.isEmpty(realData))) {
							getImagJson(realData, contentArr, id);
						}
						s = pStart;
					}
				}
			}
		}
		return contentArr;
	}

	public CharSequence getmData() {
		return mData;
	}

	/**
	 * Returns the live field, so changes by the caller affect this view's list.
	 */
	public List<HtmlTextView> getTextViews() {
		return textViewList;
	}
	
}
