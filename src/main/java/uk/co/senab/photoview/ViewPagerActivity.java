package uk.co.senab.photoview;

/**
 * 图片浏览: the photo pager of OneViewPagerActivity (extras "PATH" ArrayList&lt;String&gt;,
 * "POSITION" int) under the name the comment, merchant and booking screens start.
 */
public class ViewPagerActivity extends OneViewPagerActivity {
}
