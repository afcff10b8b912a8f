/*
 * Intercepts link clicks in a WebView. Links using the configured schema are turned into local
 * model content and passed to the callback, or else rendered here as HTML. Tel, http(s) and mailto
 * links become intents that start through the callback. Each local page rendered here is pushed as
 * a breadcrumb; goBack pops one, reloads the previous page and restores the scroll. The view stays
 * hidden from the first intercepted link until a page finishes, and the entry animation plays
 * once.
 */
package io.univercity.base.webkit;

import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.univercity.base.interfaces.InterceptedWebCallback;
import io.univercity.base.models.WebViewBreadCrumb;
import io.univercity.base.providers.LocalContentProvider;

import java.util.Stack;

public class InterceptedWebViewClient extends WebViewClient {
    private final static String TAG = InterceptedWebViewClient.class.getName();

    private final String schema;

    private boolean animatedIn;
    private Animation animation;
    private final InterceptedWebCallback callback;

    /**
     * Index 0 is the first page shown. Each later entry stores the scroll position of the page the
     * user left to reach it.
     */
    private Stack<WebViewBreadCrumb> history;
    private int pageScrollToX;
    private int pageScrollToY;
    /**
     * The flag and the two positions are handed from goBack to its picture listener. They are
     * cleared once applied.
     */
    private boolean scroll;

    public InterceptedWebViewClient ( String schema, Animation animation, InterceptedWebCallback callback ) {
        this.schema = schema;
        this.animatedIn = false;
        this.animation = animation;
        this.callback = callback;

        history = new Stack<WebViewBreadCrumb>();
    }

    @Override
    public boolean shouldOverrideUrlLoading ( WebView view, String url ) {
        // This stays true for schema links even when nothing is found, so the WebView never tries
        // to fetch the custom scheme itself.
        boolean result = true;

        // The view stays hidden until onPageFinished makes it visible, so the first page appears
        // only once the animation can run.
        if ( !animatedIn ) {
            view.setVisibility( View.GONE );
        }

        Uri uri = Uri.parse( url );

        if ( uri.getScheme().equals( schema ) ) {
            String baseUrl = getBaseUrl( uri );
            LocalContentProvider.Wrapped<?> content = LocalContentProvider.parse( baseUrl );
            // Loads locally when content was found and there is no callback, or the callback did not
            // handle it. Schema links always return true, so the WebView never loads them itself.
            if ( content != null && ( callback == null || !callback.onInterceptedContent( content ) ) ) {
                goTo( view, content, baseUrl );
            }
        } else {
            Intent intent = null;
            // These are separate ifs, but the schemes are exclusive, so at most one intent is
            // chosen.
            if ( uri.getScheme().equals( "tel" ) ) {
                intent = new Intent( Intent.ACTION_DIAL );
            }
            if ( uri.getScheme().equals( "http" ) || uri.getScheme().equals( "https" ) ) {
                intent = new Intent( Intent.ACTION_VIEW );
            }
            if ( uri.getScheme().equals( "mailto" ) ) {
                intent = new Intent( Intent.ACTION_SENDTO );
            }

            // Without a matching scheme or a callback to start the activity, the decision goes to
            // the base WebViewClient.
            if ( intent != null && callback != null ) {
                intent.setData( uri );
                callback.startActivity( intent );
            } else {
                result = super.shouldOverrideUrlLoading( view, url );
            }
        }

        return result;
    }

    @Override
    public void onPageFinished ( WebView view, String url ) {
        super.onPageFinished( view, url );

        if ( TextUtils.isEmpty( url ) ) {
            Log.i( TAG, "Loaded empty page" );
        }

        // The view is made visible on every finished page, but the animation plays only for the
        // first one.
        view.setVisibility( View.VISIBLE );

        if ( !animatedIn ) {
            if ( animation != null ) {
                view.startAnimation( animation );
            }
            animatedIn = true;
        }
    }

    private String getBaseUrl ( Uri uri ) {
        return uri.buildUpon().scheme( "http" ).toString();
    }

    public void goTo ( WebView webView, LocalContentProvider.Wrapped content, String baseUrl ) {
        Log.d( TAG, "Navigate to " + baseUrl + " from " + webView.getScrollX() + ":" + webView.getScrollY() + "//" + webView.getLeft() );
        // Both the base URL and the content are stored, so goBack can re-render without asking the
        // provider again.
        webView.loadDataWithBaseURL( baseUrl, content.getContent(), "text/html", "UTF-8", null );

        // The scroll is read right after the load call, and it is kept with the new page's crumb.
        // goBack later applies it to the page that was left.
        addHistory( baseUrl, content.getContent(), webView.getScrollX(), webView.getScrollY() );
    }

    public void addHistory ( String baseUrl, String content, int scrollX, int scrollY ) {
        history.add( new WebViewBreadCrumb( baseUrl, content, scrollX, scrollY ) );
    }

    public void replaceFirstHistory ( String baseUrl, String content, int scrollX, int scrollY ) {
        // This replaces the bottom crumb in place, and it throws ArrayIndexOutOfBoundsException if
        // the history is empty.
        history.set( 0, new WebViewBreadCrumb( baseUrl, content, scrollX, scrollY ) );
    }

    public void clearHistory () {
        history.clear();
    }

    /**
     * Returns false when one page or none is recorded, so the caller can handle back itself. For
     * example, with crumbs A, B (B on top), B is popped, A is reloaded and the scroll saved in B
     * is applied.
     */
    public boolean goBack ( final WebView view ) {
        Log.d( TAG, "The history size is: " + history.size() );
        boolean result = false;

        if ( history.size() > 1 ) {
            WebViewBreadCrumb lastBreadCrumb = history.pop();
            WebViewBreadCrumb backBreadCrumb = history.peek();

            pageScrollToX = lastBreadCrumb.scrollX;
            pageScrollToY = lastBreadCrumb.scrollY;
            scroll = true;

            view.loadDataWithBaseURL( backBreadCrumb.baseUrl, backBreadCrumb.content, "text/html", "UTF-8", null );
            Log.d( TAG, "Navigate back to " + backBreadCrumb.baseUrl + " at " + lastBreadCrumb.scrollX + ":" + lastBreadCrumb.scrollY );

            // restore the scroll position once the previous page has been drawn
            view.setPictureListener( new WebView.PictureListener() {
                @Override
                public void onNewPicture ( final WebView view, Picture picture ) {
                    if ( scroll ) {
                        Log.d( TAG, "Scrolling to " + pageScrollToX + ", " + pageScrollToY );
                        view.scrollTo( pageScrollToX, pageScrollToY );

                        // The values are copied because the fields are reset below before the
                        // delayed run. The 100 ms repeat scrolls again in case the first scroll
                        // came before the content was fully laid out.
                        final int px = pageScrollToX;
                        final int py = pageScrollToY;
                        view.postDelayed( new Runnable() {
                            @Override
                            public void run () {
                                view.scrollTo( px, py );
                            }
                        }, 100 );

                        // The listener stays attached, so clearing the flag keeps later pictures
                        // of the same page from jumping back.
                        pageScrollToX = 0;
                        pageScrollToY = 0;
                        scroll = false;
                    }
                }
            } );

            result = true;
        }

        return result;
    }

    /**
     * This matches the condition goBack uses, so it tells whether goBack would navigate.
     */
    public boolean hasHistory () {
        return history.size() > 1;
    }
}
