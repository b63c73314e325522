/*
 * Implements a counted loading dialog: each addProgress pushes a message onto msgList, and each
 * matching removeProgress pops one. The label shows the newest outstanding message, the first add
 * shows the dialog, and emptying the list dismisses it. The public methods only change the list
 * and post messages to a Handler, which does all view work on the looper of the thread that
 * constructed the fragment. activity must be set before either method runs, since it supplies the
 * default text and the FragmentManager.
 */
package com.beltevan.jiuze.definewidget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevan.jiuze.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载进度对话框
 */
@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {
    /**
     * Supplies the default message text and the FragmentManager; the no-argument constructor
     * leaves it null.
     */
    public Activity activity;
    /**
     * Duplicates are allowed; List.remove(Object) drops only the first matching occurrence.
     */
    public List<String> msgList;
    private View view_ProgressDialogFragment;

    public TextView textView_loadingmsg;
    public ProgressBar progressBar_loading;

    public ProgressDialogFragment() {
        init();
    }

    public ProgressDialogFragment(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        msgList = new ArrayList<String>();

        // Handler() binds to the current thread's Looper, so construction must happen on a thread
        // that has one, normally the UI thread.
        handler = new ProgressDialogFragmentHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // 布局
            view_ProgressDialogFragment = inflater.inflate(
                    R.layout.dialog_custom_progress, container, false);

            progressBar_loading = (ProgressBar) view_ProgressDialogFragment
                    .findViewById(R.id.progressBar_loading);
            textView_loadingmsg = (TextView) view_ProgressDialogFragment
                    .findViewById(R.id.textView_loadingmsg);
            // Messages added before the view existed could not reach the label through the
            // handler, so the newest one is applied here.
            if (msgList.size() > 0) {
                // 加载data
                textView_loadingmsg.setText(msgList.get(msgList.size() - 1));
            }
        } catch (Exception e) {
            // If inflation fails, the exception is swallowed and the view returned may be null.
            e.printStackTrace();
        }

        return view_ProgressDialogFragment;
    }

    private ProgressDialogFragmentHandler handler;

    @SuppressLint("HandlerLeak")
    private class ProgressDialogFragmentHandler extends Handler {
        public static final int ADD_PROGRESS = 1;
        public static final int REMOVE_PROGRESS = 2;
        public static final int UPDATE_TEXTVIEW = 3;

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_PROGRESS:
                    // The label is only rewritten when the text differs. Before onCreateView the
                    // TextView is null, so the text is skipped and onCreateView applies it later.
                    if (msg.obj != null
                            && textView_loadingmsg != null
                            && !msg.obj
                            .toString()
                            .equals(textView_loadingmsg
                                    .getText()
                                    .toString()
                                    .trim()
                            )) {
                        textView_loadingmsg.setText(msg.obj.toString());
                    }

                    // The dialog is shown only when it is not already attached, visible or being
                    // removed, the activity is still alive, and no fragment with this class-name
                    // tag exists. This keeps a single instance per FragmentManager.
                    if (!isAdded()
                            && !isVisible()
                            && !isRemoving()
                            && !activity.isFinishing()
                            && activity.getFragmentManager()
                            .findFragmentByTag(
                                    ProgressDialogFragment.class
                                            .getName()
                            ) == null) {
                        try {
                            show(activity.getFragmentManager()
                                            .beginTransaction(),
                                    ProgressDialogFragment.class
                                            .getName()
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REMOVE_PROGRESS:
                    Log.d(
                            ProgressDialogFragment.class.getName(),
                            "handleMessage REMOVE_PROGRESS isVisible():"
                                    + isVisible()
                    );
                    // The list is cleared only when the dialog is visible, but dismiss is called
                    // either way.
                    if (isVisible()) {
                        msgList.clear();
                    }
                    dismiss();
                    break;
                case UPDATE_TEXTVIEW:
                    if (msg.obj != null
                            && textView_loadingmsg != null
                            && !msg.obj
                            .toString()
                            .equals(textView_loadingmsg
                                    .getText()
                                    .toString()
                                    .trim()
                            )) {
                        textView_loadingmsg.setText(msg.obj.toString());
                    }
                    break;
            }
        }
    }

    /**
     * A null or empty message becomes the default string. The first outstanding entry sends
     * ADD_PROGRESS to show the dialog, and later ones only relabel it. For example, add("A") shows
     * "A", then add("B") makes the list size 2 and relabels to "B". add and remove are
     * synchronized on the same fragment, so their list changes do not interleave.
     */
    public synchronized void addProgress(String msgText) {
        if (msgText == null || "".equals(msgText)) {
            msgText = activity.getString(R.string.app_dialog_progress_default);
        }

        msgList.add(msgText);
        if (msgList.size() > 1) {
            Message msg = new Message();
            msg.what = ProgressDialogFragmentHandler.UPDATE_TEXTVIEW;
            msg.obj = msgText;
            handler.sendMessage(msg);

        } else if (msgList.size() > 0) {

            Message msg = new Message();
            msg.what = ProgressDialogFragmentHandler.ADD_PROGRESS;
            msg.obj = msgText;
            handler.sendMessage(msg);
        }
        Log.d(ProgressDialogFragment.class.getName(), "addProgress msgList.size():" + msgList.size());
    }

    /**
     * A null or empty message maps to the same default string as in addProgress, so the two calls
     * pair up. Continuing the add example, remove("B") leaves ["A"] and relabels to "A", then
     * remove("A") empties the list and dismisses. A message not in the list removes nothing, but
     * an update or dismiss is still sent.
     */
    public synchronized void removeProgress(String msgText) {
        if (msgText == null || "".equals(msgText)) {
            msgText = activity.getString(R.string.app_dialog_progress_default);
        }

        if (msgList.contains(msgText)) {
            msgList.remove(msgText);
        }

        if (msgList.size() == 0) {
            handler.sendEmptyMessage(ProgressDialogFragmentHandler.REMOVE_PROGRESS);
        } else {
            // The label shows the entry now last in the list.
            Message msg = new Message();
            msg.what = ProgressDialogFragmentHandler.UPDATE_TEXTVIEW;
            msg.obj = msgList.get(msgList.size() - 1);
            handler.sendMessage(msg);
        }

        Log.d(ProgressDialogFragment.class.getName(), "removeProgress msgList.size():" + msgList.size());
    }
}
