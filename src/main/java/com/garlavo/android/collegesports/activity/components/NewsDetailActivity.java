/*
 * Shows one news article: getOriginalData builds the starting details from an intent extra,
 * getFeedOptions hands the base class the article URL extra as its single feed option, and display
 * fills the title, byline, image with caption and body. onCreate parses the configured input date
 * patterns before calling super.onCreate, because display later passes them to DateUtil.convert.
 * The body is drawn either as HTML in a new WebView that replaces the container's children, or as
 * spanned text in the existing TextView, depending on useWebview.
 */
package com.garlavo.android.collegesports.activity.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.CONSTANT;
import com.garlavo.android.R;
import com.garlavo.android.collegesports.bean.NewsDetails;
import com.garlavo.android.collegesports.bean.NewsItem;
import com.garlavo.android.common.extra.Extras;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.activity.BaseSingleTaskActivity;
import com.garlavo.android.framework.image.ImageFetchTask;

public class NewsDetailActivity extends BaseSingleTaskActivity<NewsDetails> {

    /**
     * A regular expression, because String.split takes a regex and a bare "|" would match the
     * empty string between every character.
     */
    private static final String INPUT_DATE_FORMAT_SEPARATOR = "\\|";

    /**
     * Pipe-separated date patterns, for example "yyyy-MM-dd | MM/dd/yyyy", parsed once in onCreate
     * into mInputDateFormats.
     */
    private String inputDateFormat;
    private String outputDateFormat;
    /**
     * When true, display renders the body in a WebView; when false (the default), it renders into
     * the TextView with clickable links.
     */
    private boolean useWebview = false;

    /**
     * Trimmed patterns taken from inputDateFormat; stays null when that string is blank and is
     * passed to DateUtil.convert as it is.
     */
    private String[] mInputDateFormats;

    @Override
    public void onCreate() {
        if (!StringUtil.isBlankSpace(inputDateFormat)) {
            // Example: "yyyy-MM-dd | MM/dd/yyyy" splits into "yyyy-MM-dd " and " MM/dd/yyyy", and
            // the loop below trims both.
            mInputDateFormats = inputDateFormat.split(INPUT_DATE_FORMAT_SEPARATOR);
            for (int i = 0; i < mInputDateFormats.length; i++) {
                mInputDateFormats[i] = mInputDateFormats[i].trim();
            }
            // split drops trailing empty strings, so input made only of separators, such as "|",
            // gives an empty array; that case is set back to null.
            if (mInputDateFormats.length == 0) {
                mInputDateFormats = null;
            }
        }
        // Runs after parsing so the patterns exist before anything the base class starts from
        // onCreate.
        super.onCreate();
    }

    @Override
    protected NewsDetails getOriginalData() {
        NewsDetails data = null;
        Object obj = getIntent().getSerializableExtra(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_DETAIL));
        if (obj instanceof NewsItem) {
            NewsItem newsItem = (NewsItem) obj;
            data = new NewsDetails();
            data.setImageUrl(newsItem.getImage());
            data.setTeaser(newsItem.getDescription());
            data.setContent(newsItem.getFullDescription());
            data.setTitle(newsItem.getTitle());
            data.setPubDate(newsItem.getPubDate());
            data.setArticleCredit(newsItem.getArticleCredit());
            data.setPhotoCredit(newsItem.getPhotoCredit());
            data.setPhotoCaption(newsItem.getPhotoCaption());
        } else if (obj instanceof NewsDetails) {
            data = (NewsDetails) obj;
        } else if (obj != null) {
            throw new IllegalArgumentException();
        }
        return data;
    }

    @Override
    protected String[] getFeedOptions() {
        String[] options = new String[1];
        options[0] = getIntent().getExtras().getString(Extras.key(CONSTANT.K.NEWS_DETAIL.NEWS_URL));
        return options;
    }

    @Override
    protected void display(NewsDetails result, boolean refreshing) {
        ImageView imgNews = findViewById(R.id.NewsDetail_Image);
        TextView txtTitle = findViewById(R.id.NewsDetail_Title);
        TextView txtDesc = findViewById(R.id.NewsDetail_Desc);
        ViewGroup ctnDesc = findViewById(R.id.NewsDetail_Desc_Container);
        TextView txtUnderTitle = findViewById(R.id.NewsDetail_Txt_Under_Title);
        TextView txtUnderImage = findViewById(R.id.NewsDetail_Txt_Under_Image);
        if (txtTitle != null) {
            txtTitle.setText(Html.fromHtml(result.getTitle()));
        }
        if (txtUnderTitle != null) {
            String date = result.getPubDate();
            String articleCredit = result.getArticleCredit();
            StringBuffer stringBuffer = new StringBuffer();
            // The byline is "<converted date> <NEWS_BY> <credit>", and each part is added only
            // when non-blank. The trailing space is trimmed, and the view is hidden when both
            // parts are blank.
            if (!StringUtil.isBlankSpace(date)) {
                stringBuffer.append(DateUtil.convert(date, mInputDateFormats, outputDateFormat,
                        false)).append(" ");
            }
            if (!StringUtil.isBlankSpace(articleCredit)) {
                stringBuffer.append(getString(R.string.NEWS_BY)).append(" ");
                stringBuffer.append(articleCredit).append(" ");
            }
            if (stringBuffer.length() > 0) {
                txtUnderTitle.setText(stringBuffer.toString().trim());
            } else {
                txtUnderTitle.setVisibility(View.GONE);
            }
        }
        if (txtUnderImage != null) {
            // The caption line starts hidden and is shown only from the image success callback, so
            // no caption appears unless the image loads.
            txtUnderImage.setVisibility(View.GONE);
        }
        String imageUrl = null;
        if (imgNews != null) {
            imageUrl = result.getImageUrl();
            if (!StringUtil.isBlankSpace(imageUrl)) {
                // Requests the larger rendition by rewriting size path segments: ".../200/pic.jpg"
                // becomes ".../400/pic.jpg". URLs without these segments are left unchanged.
                imageUrl = imageUrl.replace("/80/", "/400/").
                        replace("/200/", "/400/").
                        replace("/100/", "/400/");
                ImageFetchTask imageFetchTask = new ImageFetchTask(imageUrl);
                imageFetchTask.setListener(new ImageFetchTask.SimpleFetchListener(imgNews) {
                    @Override
                    public void success(Bitmap bitmap) {
                        super.success(bitmap);
                        if (txtUnderImage != null) {
                            String photoCaption = result.getPhotoCaption();
                            String photoCredit = result.getPhotoCredit();
                            // The caption goes on its own line and "NEWS_BY credit" follows it;
                            // the view is made visible only if at least one part is non-blank.
                            StringBuffer stringBuffer = new StringBuffer();
                            if (!StringUtil.isBlankSpace(photoCaption)) {
                                stringBuffer.append(photoCaption).append("\n");
                            }
                            if (!StringUtil.isBlankSpace(photoCredit)) {
                                stringBuffer.append(getString(R.string.NEWS_BY)).append(" ");
                                stringBuffer.append(photoCredit).append(" ");
                            }
                            if (stringBuffer.length() > 0) {
                                txtUnderImage.setVisibility(View.VISIBLE);
                                txtUnderImage.setText(stringBuffer.toString().trim());
                            }
                        }
                    }
                });
                imageFetchTask.execute();
            }
        }
        if (txtDesc != null) {
            // Base URL for resolving relative links in the body: used as the WebView base URL, or
            // passed to getContent on the text path.
            String baseUrl = getConfigManager().getValue("locServer");
            if (useWebview) {
                float density = this.getResources().getDisplayMetrics().scaledDensity;
                // Converts the TextView's pixel size back to scaled units for CSS, so the WebView
                // matches it: 42 px at scaledDensity 3.0 gives font-size:14px.
                int fontSize = Math.round(txtDesc.getTextSize() / density);
                int color = txtDesc.getTextColors().getDefaultColor();

                StringBuffer headHtml = new StringBuffer(50);
                headHtml.append("<body style='margin:0;padding:0;");
                // Drops the alpha byte and prints six hex digits: 0xFF333333 becomes #333333.
                headHtml.append("color:").append(String.format("#%06x", color & 0xffffff));
                headHtml.append(";").append("font-size:").append(fontSize).append("px");
                headHtml.append("'>");
                StringBuffer html = new StringBuffer();
                html.append(headHtml);
                html.append(result.getContent());
                html.append("</body>");

                // Removes every existing child of the container, the description TextView
                // included, before adding the WebView.
                ctnDesc.removeAllViews();
                WebView webView = new WebView(this);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadDataWithBaseURL(baseUrl, html.toString(), "text/html", "UTF-8", null);
                ctnDesc.addView(webView);
            } else {
                txtDesc.setLinksClickable(true);
                txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
                txtDesc.setText(Html.fromHtml(result.getContent(baseUrl)));
            }
        }
    }

}
