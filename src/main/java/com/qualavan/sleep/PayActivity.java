/*
 * Runs the subscription paywall screen: two selectable plan buttons, a horizontal image carousel
 * that scrolls slowly on its own, and a purchase button that subscribes to the chosen plan through
 * PurchaseHelper. The description texts come from GlobalProduct lookups, with the layout's own
 * text passed as the default. Leaving the screen goes through onBackPressed, which chains
 * PayDialog and then AdDialog while the user is not subscribed, and finishes the activity once
 * either dialog reports success. The static start() opens the screen through ActivityManager
 * unless it is already on top.
 */
package com.qualavan.sleep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.qualavan.sleep.ad.AdRewardVideo;
import com.qualavan.sleep.app.ActivityManager;
import com.qualavan.sleep.app.BaseActivity;
import com.qualavan.sleep.app.GlobalProduct;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.thread.GFuture;
import com.qualavan.sleep.utils.EventUtil;
import com.qualavan.sleep.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        makeStatusBarTransparent();
        hideNavigationBar();
        findViewById(R.id.linearLayout2).setOnClickListener(this);
        findViewById(R.id.textView2).setOnClickListener(this);
        findViewById(R.id.textView).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.textView22).setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The adapter attaches itself to the list, so the instance does not need to be kept here.
        new DataAdapter(recyclerView);

        TextView product1Desc = findViewById(R.id.some_id);
        TextView product2Desc = findViewById(R.id.try_for_free_desc);

        product1Desc.setText(GlobalProduct.getDefault().getString("product_1_desc", product1Desc.getText().toString()));
        product2Desc.setText(GlobalProduct.getDefault().getString("product_2_desc", product2Desc.getText().toString()));

        TextView option3Desc = findViewById(R.id.textView3);
        // An empty lookup result hides this line but keeps its space in the layout, because
        // INVISIBLE is used rather than GONE.
        String option3Text = GlobalProduct.getDefault().getString("option_3_desc", option3Desc.getText().toString());
        if (TextUtils.isEmpty(option3Text)) {
            option3Desc.setVisibility(View.INVISIBLE);
        } else {
            option3Desc.setText(option3Text);
        }

        new AdRewardVideo();

        // Starts with the second plan selected, so a purchase tap with no prior choice subscribes
        // to the free-trial product id.
        selectProduct(1);
    }

    class DataAdapter extends RecyclerView.Adapter {

        List<ImageInfo> mData;

        {
            mData = new ArrayList<>();
        }

        DataAdapter(RecyclerView recyclerView) {
            // A custom manager so the automatic scroll runs at the slow speed set in
            // CustomLinearLayoutManager instead of the stock speed.
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(PayActivity.this, RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Adds a 10dp gap to the left of every item, the first one included.
                    outRect.left = ResourceUtils.dip2px(10);
                }
            });

            mData.add(new ImageInfo(R.string.pay_20, R.drawable.img_payment_loop_1));
            mData.add(new ImageInfo(R.string.pay_21, R.drawable.img_payment_loop_2));
            mData.add(new ImageInfo(R.string.pay_22, R.drawable.img_payment_loop_3));

            // After two seconds, scrolls toward the last of the repeated items (index 14999 with
            // three images), which keeps the carousel moving slowly for a long time.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(getItemCount()-1);
                }
            }, 2000);


            recyclerView.setAdapter(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DataHolder(LayoutInflater.from(PayActivity.this).inflate(R.layout.item_pay_loop_image, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Maps the virtual position back onto the three real images, for example position 7
            // becomes 7 % 3 = 1, the second image.
            position = position % mData.size();
            // A title id of 0 means no title, and the holder's text is then left unchanged.
            if (mData.get(position).title != 0) {
                ((DataHolder)holder).mTitle.setText(mData.get(position).title);
            }
            Glide.with(holder.itemView).load(mData.get(position).image).into(((DataHolder)holder).mImageView);
        }

        // Repeats the images many times so the carousel appears endless
        @Override
        public int getItemCount() {
            // With three images this reports 15000 items.
            return mData.size() * 5000;
        }

        class ImageInfo {
            public ImageInfo(int title, int image) {
                this.title = title;
                this.image = image;
            }

            int title;
            int image;
        }

        class DataHolder extends RecyclerView.ViewHolder {

            ImageView mImageView;
            TextView mTitle;

            public DataHolder(View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.imageView);
                mTitle = itemView.findViewById(R.id.title);
            }
        }

        class CustomLinearLayoutManager extends LinearLayoutManager {

            /**
             * Used as the time in milliseconds needed to scroll one inch of screen.
             */
            private float mMoveSpeedPerInch = 3600.0f;

            private LinearSmoothScroller mScroller;

            public CustomLinearLayoutManager(Context context) {
                super(context);
            }

            public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
                super(context, orientation, reverseLayout);
            }

            public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
                super(context, attrs, defStyleAttr, defStyleRes);
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // Creates the scroller once and reuses it for later smooth-scroll requests.
                if (mScroller == null) {
                    mScroller = new CustomLinearSmoothScroller(recyclerView.getContext());
                }
                mScroller.setTargetPosition(position);
                startSmoothScroll(mScroller);
            }

            private class CustomLinearSmoothScroller extends LinearSmoothScroller {


                private CustomLinearSmoothScroller(Context context) {
                    super(context);
                }


                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Gives milliseconds per pixel, for example 3600 / 480 dpi = 7.5 ms per pixel,
                    // so each inch of scrolling takes 3.6 seconds whatever the density.
                    return mMoveSpeedPerInch / displayMetrics.densityDpi;
                }
            }
        }
    }

    /**
     * Records the plan for the purchase button and marks only the matching button as selected;
     * values other than 0 and 1 leave both unselected.
     */
    void selectProduct(int product) {
        mButtonProduct = product;
        findViewById(R.id.linearLayout2).setSelected(product == 0);
        findViewById(R.id.textView2).setSelected(product == 1);
    }

    /**
     * Holds 0 for the yearly plan or 1 for the trial, as set by selectProduct.
     */
    int mButtonProduct;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.linearLayout2:
                selectProduct(0);
                break;
            case R.id.textView2:
                selectProduct(1);
                break;
            case R.id.textView: {
                // The free-trial id is the default, so any value other than 0 subscribes to it.
                String id = "sleep.pay.free1";
                if (mButtonProduct == 0) {
                    EventUtil.buttonClick("payment_year_plan");
                    id = "sleep.pay.year1";
                } else
                if (mButtonProduct == 1) {
                    EventUtil.buttonClick("payment_try_for_free");
                }

                PurchaseHelper.instance().subscribe(this, id).addCompletedListener(new GFuture.GFutureListener<List<Purchase>>() {
                    @Override
                    public void apply(GFuture<List<Purchase>> listGFuture) {
                        // A failed call, a null result or an empty purchase list is treated as no
                        // purchase and goes through the back flow, which may show the retention
                        // dialogs.
                        if (!listGFuture.isSuccessful() || listGFuture.peek() == null || listGFuture.peek().size() <= 0) {
                            onBackPressed();
                            return;
                        }
                        finish();
                    }
                });
            }
                break;
            case R.id.close:
                onBackPressed();
                break;
            case R.id.textView22:
                startActivity(new Intent(this, SubscribeDetailsActivity.class));
                break;
        }
    }

    /**
     * Leaves normally only when already subscribed. Otherwise PayDialog is shown first; when it
     * closes the subscription is checked again, and if there is still none, AdDialog is shown and
     * the screen finishes only when that dialog sets mUnlocked.
     */
    @Override
    public void onBackPressed() {
        if (!PurchaseHelper.instance().isSubscribed()) {
            PayDialog dialog = new PayDialog();
            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (PurchaseHelper.instance().isSubscribed()) {
                        finish();
                    } else {

                        AdDialog adDialog = new AdDialog();
                        adDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (adDialog.mUnlocked) {
                                    finish();
                                }
                            }
                        });
                        adDialog.show();
                    }
                }
            });
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    public static void start() {
        // Skips the launch when this screen is already the top activity, so repeated calls do not
        // stack copies of it.
        if (ActivityManager.shareInstance().getTopActivity() instanceof PayActivity)
        {
            return;
        }

        Intent intent = new Intent();
        ActivityManager.shareInstance().startActivity(PayActivity.class, intent);
    }
}
