/*
 * Shows the SDK's own views under Robolectric and checks what they display and how they respond.
 * The tests cover AlertDialog's builder texts, defaults and button clicks, LoadingDialog's text
 * and animated image, MyToast's layout and position, and XListView's footer asking for more pages
 * until it is hidden. Views, styles and dimensions are looked up by resource name through
 * NameConfig, so the tests depend on those names existing in the SDK's resources.
 */
package com.quamevo.zcsdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevo.zcsdk.utils.NameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Finds a view under root by the resource name of its id.
     */
    private View find(View root, String id) {
        return root.findViewById(NameConfig.getIdResources(activity, id));
    }

    @Test
    public void alertDialogShowsWhatWasSetAndButtonsRunTheirListener() {
        final List<String> clicks = new ArrayList<>();
        // Each builder setter returns the builder, so title, message and both buttons are chained
        // before show().
        new AlertDialog(activity).builder().setTitle("Title").setMsg("Message")
                .setNegativeButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks.add("neg");
                    }
                })
                .setPositiveButton("Yes", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks.add("pos");
                    }
                }).show();
        // ShadowDialog.getLatestDialog returns the dialog just shown, and its decor view holds the
        // builder's layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals("Title", ((TextView) find(root, "txt_title")).getText().toString());
        assertEquals("Message", ((TextView) find(root, "txt_msg")).getText().toString());
        // img_line is visible when both buttons are set.
        assertEquals(View.VISIBLE, find(root, "img_line").getVisibility());
        Button neg = (Button) find(root, "btn_neg");
        assertEquals("No", neg.getText().toString());
        assertEquals(View.VISIBLE, neg.getVisibility());
        assertEquals("Yes", ((Button) find(root, "btn_pos")).getText().toString());
        // Clicking a button runs only its own listener and dismisses the dialog.
        neg.performClick();
        assertEquals(Arrays.asList("neg"), clicks);
        assertFalse(dialog.isShowing());

        // Without title, message or buttons: the hint title and a lone confirm button that closes.
        new AlertDialog(activity).builder().show();
        dialog = ShadowDialog.getLatestDialog();
        root = dialog.getWindow().getDecorView();
        // With nothing set, the title falls back to "Hint", the positive button reads "Confirm",
        // and the negative button is gone.
        assertEquals("Hint", ((TextView) find(root, "txt_title")).getText().toString());
        Button pos = (Button) find(root, "btn_pos");
        assertEquals("Confirm", pos.getText().toString());
        assertEquals(View.GONE, find(root, "btn_neg").getVisibility());
        // The lone confirm button closes the dialog even without a listener.
        pos.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogAndToastShowTheirLayouts() {
        // The layout, message and style are given by name; the style is resolved through
        // NameConfig.
        LoadingDialog loading = new LoadingDialog(activity, "dialog_loading", "Wait",
                NameConfig.getStyleResources(activity, "LoadingDialog"));
        loading.show();
        assertTrue(loading.isShowing());
        assertEquals("Wait", ((TextView) loading.findViewById(NameConfig.getIdResources(activity, "dialog_txt"))).getText().toString());
        View img = loading.findViewById(NameConfig.getIdResources(activity, "dialog_loading_img"));
        // Showing the dialog starts an animation on the loading image, and dismissing it clears
        // the animation, so getAnimation returns null afterwards.
        assertTrue(img.getAnimation() != null);
        loading.dismiss();
        assertTrue(img.getAnimation() == null);

        // Built without a message, the dialog hides its text view.
        LoadingDialog plain = new LoadingDialog(activity, NameConfig.getStyleResources(activity, "LoadingDialog"));
        plain.show();
        assertEquals(View.GONE, plain.findViewById(NameConfig.getIdResources(activity, "dialog_txt")).getVisibility());

        MyToast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) find(toast.getView(), "tv_info")).getText().toString());
        // MyToast sits at the top, shifted down by the mytoast_height dimension in pixels.
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals((int) activity.getResources().getDimension(NameConfig.getDimens(activity, "mytoast_height")),
                toast.getYOffset());
    }

    @Test
    public void footerLoadsMoreUntilHidden() {
        final int[] loads = {0};
        // Built with an empty attribute set, as inflation from XML would supply.
        XListView list = new XListView(activity, Robolectric.buildAttributeSet().build());
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        // Load-more is enabled, which is what gives the footer its height and lets it ask for
        // pages.
        list.setPullLoadEnable(true);
        activity.setContentView(list);
        // Measuring and laying out at 480 by 800 pixels creates the rows. With three short items
        // the footer is the last child and is on screen, so an idle scroll state counts as
        // reaching the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertTrue(footer.getHeight() > 0);

        // A tap asks once; a stop at the end while a page is loading asks nothing more.
        footer.performClick();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
        // stopLoadMore ends the running load, so the next idle state at the end asks again and
        // brings the count to 2.
        list.stopLoadMore();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);

        list.stopLoadMore();
        // Once hidden, the footer measures to zero height, and neither a tap nor an idle scroll
        // asks for more.
        list.hideFooterView();
        footer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, footer.getMeasuredHeight());
        footer.performClick();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads[0]);
    }
}
