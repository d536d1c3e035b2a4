/*
 * Checks how MyHtmlView splits an HTML string into numbered parts and then into child views.
 * getContentJson4Part returns JSON items typed text, image or desc. Plain paragraphs become text
 * with their tags and a bare web address removed. An img becomes an image item holding its src,
 * and the text after it becomes a desc item. An embed tag is kept as raw text, and an empty
 * paragraph is dropped.
 */
package com.brivarel.shop.widget.htmltextview;

import static org.junit.Assert.assertEquals;

import com.brivarel.shop.ShopTestRunner;
import com.brivarel.shop.TestServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(ShopTestRunner.class)
public class MyHtmlViewTest {
    @Before
    public void setUp() throws Exception {
        TestServers.start();
    }

    @Test
    public void htmlSplitsIntoTextAndImageItems() {
        String html = "Intro<p>Fresh <b>apples</b> at www.example.com/a</p><p><img src=\"http://127.0.0.1:18080/img/p.png\"/>"
                + "Sale u-arr-u</p><p><embed src=\"v\"></p><p><b></b></p>";
        assertEquals("[{'id':'1','type':'text','value':'Intro'},{'id':'2','type':'text','value':'Fresh apples at '},"
                + "{'id':'3','type':'image','value':'http://127.0.0.1:18080/img/p.png'},{'id':'4','type':'desc','value':'Sale u-arr-u'},"
                + "{'id':'5','type':'text','value':'<embed src=\\'v\\'>'}]",
                MyHtmlView.getContentJson4Part(html).toString().replace("\\/", "/").replace('"', '\''));

        MyHtmlView view = new MyHtmlView(RuntimeEnvironment.getApplication());
        view.setData(html);
        // setData builds five children, four of them text views, and the image item becomes the
        // third child as an ImageView.
        assertEquals("5 4 ImageView", view.getChildCount() + " " + view.getTextViews().size() + " " + view.getChildAt(2).getClass().getSimpleName());
        assertEquals("Fresh apples at", view.getTextViews().get(1).getText().toString().trim());
        // Settles background work started by setData before the test ends.
        TestServers.settle();
    }
}
