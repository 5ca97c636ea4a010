/*
 * Turns a list of parsed spans into child views of a parent layout, one view per span, in list
 * order. Video spans become a cover image that opens VideoPlayActivity, and code spans become a
 * WebView showing HTML from CodeUtils. Picture spans become images that open
 * FullImageViewActivity, and any other span is shown as text. A first pass gathers all picture
 * URLs, so every picture's click hands the full list to the viewer. textSize defaults to 18 and
 * applies only to the text views.
 */
package com.norlano.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norlano.HSApplication;
import com.norlano.R;
import com.norlano.activity.FullImageViewActivity;
import com.norlano.activity.VideoPlayActivity;
import com.norlano.network.TagHelper;
import com.norlano.util.CodeUtils;
import com.norlano.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuestionViewBuilder {
	private Context context;

	private ImageLoader imageLoader;
	/**
	 * Extra line spacing in pixels for each TextView; with 0 and a multiplier of 1.0 the text
	 * keeps its normal spacing.
	 */
	private int lineSpacing = 0;

	/**
	 * Font size for text spans, in the scaled units that TextView.setTextSize(float) uses.
	 */
	private float textSize = 18;

	public QuestionViewBuilder(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	public QuestionViewBuilder(Context context, float textSize){
		this(context);
		this.textSize = textSize;
	}
	
	public void addSpans( ViewGroup parent, List<Object> spans ) {
		addSpans( parent, spans, null );
	}
	
	public void addSpans( ViewGroup parent, List<Object> spans, View.OnClickListener listener ) {
		// Null or empty input leaves the parent untouched; otherwise its old children are removed
		// before the new ones are added.
		if ( parent == null || spans == null || spans.size() == 0 )
			return;

		parent.removeAllViews();

		// Collected before any view is built, so the first picture's click already sees the URLs
		// of pictures that come after it. They are resolved the same way as in the picture branch.
		final ArrayList<String> pictureUrls = new ArrayList<String>();
		for ( Object span : spans ) {
			if ( span instanceof TagHelper.PictureSpan )
				pictureUrls.add( Utils.resolveUrl(((TagHelper.PictureSpan) span).url ));
		}

		for ( Object span : spans ) {
			if ( span instanceof TagHelper.VideoSpan ) {
				ImageView imageView = new ImageView( context );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						context.getResources().getDimensionPixelSize( R.dimen.picture_span_width ),
						LinearLayout.LayoutParams.WRAP_CONTENT );
				params.gravity = Gravity.CENTER_HORIZONTAL;
				// The large margin above and below sets each media view apart from the text around
				// it, and adjustViewBounds keeps the image's aspect ratio at the fixed width.
				params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_large),0, context.getResources().getDimensionPixelSize(R.dimen.margin_large));
				imageView.setLayoutParams(params);
				imageView.setAdjustViewBounds( true );

				// videoInfo holds fields separated by "||": the first is the cover image, the second
				// the video URL and the third its name. Example: "c.jpg||v.mp4||Intro".
				final String[] parts = ((TagHelper.VideoSpan) span).videoInfo.split("\\|\\|");
				// parts[0] always exists after split, so the cover is shown even when there are
				// too few fields for playback.
				String url = Utils.resolveUrl(parts[0]);
				imageLoader.displayImage(url, imageView, HSApplication.createDefaultImageOptions().build());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With fewer than three fields there is no name, and the click does
						// nothing.
						if (parts.length > 2) {
							Intent intent = new Intent(context, VideoPlayActivity.class);
							intent.putExtra("name", parts[2]);
							intent.putExtra("url", parts[1]);
							context.startActivity(intent);
						}
					}
				});
				parent.addView( imageView );
			} else if ( span instanceof TagHelper.CodeSpan ) {
				View view = LayoutInflater.from(context).inflate(R.layout.web_view, null);
				WebView webView = (WebView) view.findViewById(R.id.webview);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setSupportZoom(true);
				settings.setBuiltInZoomControls(true);
				settings.setDisplayZoomControls(false); // hide zoom controls
				settings.setUseWideViewPort(true);
				settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				// The span text goes through Utils.hexToString before CodeUtils renders it; with a
				// null base URL the page loads as about:blank.
				webView.loadDataWithBaseURL(null, CodeUtils.toHtml(Utils.hexToString(((TagHelper.CodeSpan)span).text)), "text/html", "UTF-8", null);

				parent.addView(view);
			} else if ( span instanceof TagHelper.PictureSpan ) {
				ImageView imageView = new ImageView( context );
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						context.getResources().getDimensionPixelSize( R.dimen.picture_span_width ),
						LinearLayout.LayoutParams.WRAP_CONTENT );
				params.gravity = Gravity.CENTER_HORIZONTAL;
				params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.margin_large),0, context.getResources().getDimensionPixelSize(R.dimen.margin_large));
				imageView.setLayoutParams(params);
				imageView.setAdjustViewBounds( true );

				final String imageUrl = Utils.resolveUrl(((TagHelper.PictureSpan)span).url);
				String fileName = Utils.getFileName(imageUrl);
				// A file in Utils.getImagesDir() named after the image plus ".latex" is used in
				// place of the network copy when it exists.
				String path = Utils.getImagesDir()+fileName+".latex";
				if(new File(path).exists())
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					// RGB_565 uses two bytes per pixel and has no alpha, half the memory of
					// ARGB_8888.
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bm = BitmapFactory.decodeFile(path,opts);
					imageView.setImageBitmap(bm);
				}
				else{
				imageLoader.displayImage(imageUrl, imageView, HSApplication.createDefaultImageOptions().build());
				}
				imageView.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						Intent intent = new Intent( context, FullImageViewActivity.class );
						intent.putStringArrayListExtra( "image_urls", pictureUrls );
						// image_name passes this picture's resolved URL alongside the full list;
						// image_in_sd is always true here.
						intent.putExtra("image_in_sd", true);
						intent.putExtra("image_name", imageUrl);
						context.startActivity( intent );
					}
					
				} );
				parent.addView( imageView );
			} else {
				TextView textView = new TextView( context );
				textView.setLineSpacing( lineSpacing, 1.0f );
				// Any span that is not a video, code or picture span must be a
				// SpannableStringBuilder, or this cast throws ClassCastException.
				textView.setText( (SpannableStringBuilder) span );
				textView.setTextSize(textSize);
				// LinkMovementMethod makes clickable spans in the text respond to taps; the
				// optional listener is attached only to text views.
				textView.setMovementMethod(LinkMovementMethod.getInstance());
				if ( listener != null )
					textView.setOnClickListener(listener);
				parent.addView( textView );
			}
		}
	}
}
