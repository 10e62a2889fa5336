/*
 * Lists the saved timer durations and lets the user pick one as the current timer delay. The list
 * is read from AppConfig off the main thread and handed to the adapter. Each row shows the
 * duration as hours and minutes with a switch; the switch for the current delay is on and locked,
 * and turning another one on makes it the new delay, stores it, and rebinds all rows so only one
 * stays on. Adding a timer through AddTimerDialog reloads the list when the dialog closes.
 */
package com.qualavan.sleep;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualavan.sleep.app.BaseActivity;
import com.qualavan.sleep.thread.AppThreadQueue;
import com.qualavan.sleep.thread.BackgroundTask;
import com.qualavan.sleep.utils.AppConfig;
import com.qualavan.sleep.utils.ResourceUtils;
import com.qualavan.sleep.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SetTimerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeStatusBarTransparent();
        setContentView(R.layout.activity_set_timer);

        ImageView back = findViewById(R.id.imageView3);
        ((ConstraintLayout.LayoutParams)back.getLayoutParams()).topMargin = getStatusBarHeight();
        back.setOnClickListener(this);
        findViewById(R.id.textView7).setOnClickListener(this);

        mAdapter = new DataAdapter();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = ResourceUtils.dip2px(12);
                outRect.left = ResourceUtils.dip2px(24);
                outRect.right = ResourceUtils.dip2px(24);
            }
        });

        // Read before the list loads, so the first bind can already mark the current delay.
        mDefaultDelay = AppConfig.getTimerDelay();
        updateData();
    }

    long mDefaultDelay;

    DataAdapter mAdapter;

    void updateData() {
        // Reads and wraps the stored delays on a worker thread; onPostExecute passes the result to
        // the adapter.
        AppThreadQueue.shareInstance().postWork(null, new BackgroundTask<Void, List<DelayInfo>>() {
            @Override
            protected List<DelayInfo> doInBackground(Void data) {
                List<Long> delayList = AppConfig.getTimerDelayList();
                List<DelayInfo> list = new ArrayList<>();
                for (Long l : delayList) {
                    DelayInfo info = new DelayInfo();
                    info.delay = l;
                    list.add(info);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<DelayInfo> delayInfos) {
                mAdapter.setData(delayInfos);
            }
        });
    }

    class DelayInfo {
        long delay;
        boolean selected;
    }

    class DataAdapter extends RecyclerView.Adapter {

        List<DelayInfo> mData;

        void setData(List<DelayInfo> data) {
            // Copies the given list and redraws every row.
            mData = new ArrayList(data);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DataHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_set_timer, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DelayInfo info = mData.get(position);
            DataHolder dataHolder = (DataHolder) holder;
            // Splits milliseconds into whole hours and leftover minutes, for example 5,400,000 ms
            // gives 1 hour with 1,800,000 ms left, which is 30 minutes; seconds are dropped.
            long hour = info.delay / (60*60*1000);
            long delay = info.delay%(60*60*1000);
            long mins = delay/(60*1000);

            dataHolder.mTitle.setText(getResources().getString(R.string.set_timer_03, hour, mins));
            System.out.println("current " + mDefaultDelay + ",position " + info.delay);
            // The current delay's switch is forced on and disabled so it cannot be turned off,
            // which keeps one delay always selected. Every other row is forced off and left
            // enabled, which also resets recycled holders.
            if (info.delay == mDefaultDelay) {
                dataHolder.mButton.setEnabled(false);
                dataHolder.mButton.setOpened(true);
            } else {
                dataHolder.mButton.setEnabled(true);
                dataHolder.mButton.setOpened(false);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until the background load has delivered data.
            return mData == null ? 0 : mData.size();
        }

        class DataHolder extends RecyclerView.ViewHolder {
            TextView mTitle;
            SwitchButton mButton;

            public DataHolder(View itemView) {
                super(itemView);

                mTitle = itemView.findViewById(R.id.title);
                mButton = itemView.findViewById(R.id.switch_button);
                mButton.setOnStateChangedListener(new SwitchButton.OnStateChangedListener() {
                    @Override
                    public void toggleToOn(SwitchButton view) {
                        // The new delay is taken from the row's current adapter position. The full
                        // rebind then turns off the previously chosen switch before the value is
                        // stored.
                        mDefaultDelay = mData.get(getAdapterPosition()).delay;
                        notifyDataSetChanged();
                        AppConfig.setTimerDelay(mDefaultDelay);

                    }

                    @Override
                    public void toggleToOff(SwitchButton view) {

                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on the row toggle the switch only when it is enabled, so the row of
                        // the current delay ignores taps.
                        if (mButton.isEnabled()) {
                            mButton.toggleSwitch(!mButton.isOpened());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imageView3) {
            finish();
        } else if (v.getId() == R.id.textView7) {
            AddTimerDialog dialog = new AddTimerDialog();
            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Reloads the whole list when the add dialog closes, so a newly added delay
                    // appears.
                    updateData();
                }
            });
            dialog.show();
        }
    }
}
