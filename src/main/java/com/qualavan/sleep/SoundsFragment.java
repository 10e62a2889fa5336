/*
 * Builds a two-column grid of twelve sound tiles and hands each tapped tile to
 * MusicDetailsActivity. Each tile is a RingtoneInfo with a title, raw audio resource, drawable and
 * charge mode. When the user has no subscription, an ad placeholder entry is added after every
 * second tile. DataAdapter sends placeholders to AdHolder, which requests a native ad once per
 * entry and caches it on that entry; other entries go to DataHolder. A tap on a charge-mode-1 tile
 * that is not yet unlocked or subscribed first shows UnlockFreeDialog, and the details screen
 * opens only if that dialog reports an unlock.
 */
package com.qualavan.sleep;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.qualavan.sleep.ad.AdSettings;
import com.qualavan.sleep.app.SleepApplication;
import com.qualavan.sleep.entity.RingtoneInfo;
import com.qualavan.sleep.pay.PurchaseHelper;
import com.qualavan.sleep.utils.PreferencesUtil;
import com.qualavan.sleep.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundsFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sounds, null);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        // Ads take one cell like any tile, so with ads they alternate columns: positions 0 and 1
        // are sounds, 2 is an ad (left), 3 and 4 are sounds, 5 is an ad (right), and so on for 18
        // entries in all.
        recyclerView.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Left and right insets add up between neighbouring cells, so the gap between the
                // two columns is 20dp and the outer edges get 10dp.
                outRect.left = ResourceUtils.dip2px(10);
                outRect.right = ResourceUtils.dip2px(10);
                outRect.top = ResourceUtils.dip2px(10);

            }
        });
        DataAdapter adapter = new DataAdapter();
        recyclerView.setAdapter(adapter);
        // List order is display order; the adapter copies it as it stands in setData.
        List<RingtoneInfo> infos = new ArrayList<>();

        RingtoneInfo ringtoneInfo1 = new RingtoneInfo();
        ringtoneInfo1.setTitle(getResources().getString(R.string.music_caoyuan));
        ringtoneInfo1.setResId(R.raw.music_caoyuan);
        // Charge mode 1 shows the VIP badge and needs an unlock on tap; 0 opens directly.
        ringtoneInfo1.setChargeMode(1);
        ringtoneInfo1.setImage(R.drawable.img_music_1);
        infos.add(ringtoneInfo1);
        RingtoneInfo ringtoneInfo2 = new RingtoneInfo();
        ringtoneInfo2.setTitle(getResources().getString(R.string.music_yewan));
        ringtoneInfo2.setResId(R.raw.music_yewan);
        ringtoneInfo2.setChargeMode(1);
        ringtoneInfo2.setImage(R.drawable.img_music_2);
        infos.add(ringtoneInfo2);
        // A placeholder has only the isAd flag set; its nativeAd stays null until AdHolder loads
        // one. Subscription is checked again before each of the six placeholders.
        if(!PurchaseHelper.instance().isSubscribed()) {
            RingtoneInfo ringtoneAd = new RingtoneInfo();
            ringtoneAd.isAd = true;
            infos.add(ringtoneAd);
        }
        RingtoneInfo ringtoneInfo3 = new RingtoneInfo();
        ringtoneInfo3.setTitle(getResources().getString(R.string.music_shamo));
        ringtoneInfo3.setResId(R.raw.music_shamo);
        ringtoneInfo3.setChargeMode(1);
        ringtoneInfo3.setImage(R.drawable.img_music_3);
        infos.add(ringtoneInfo3);
        RingtoneInfo ringtoneInfo4 = new RingtoneInfo();
        ringtoneInfo4.setTitle(getResources().getString(R.string.music_pubu));
        ringtoneInfo4.setResId(R.raw.music_pubu);
        ringtoneInfo4.setChargeMode(0);
        ringtoneInfo4.setImage(R.drawable.img_music_4);
        infos.add(ringtoneInfo4);
        if(!PurchaseHelper.instance().isSubscribed()) {
            RingtoneInfo ringtoneAd = new RingtoneInfo();
            ringtoneAd.isAd = true;
            infos.add(ringtoneAd);
        }

        RingtoneInfo ringtoneInfo5 = new RingtoneInfo();
        ringtoneInfo5.setTitle(getResources().getString(R.string.music_huoche));
        ringtoneInfo5.setResId(R.raw.music_huoche);
        ringtoneInfo5.setChargeMode(1);
        ringtoneInfo5.setImage(R.drawable.img_music_5);
        infos.add(ringtoneInfo5);
        RingtoneInfo ringtoneInfo6 = new RingtoneInfo();
        ringtoneInfo6.setTitle(getResources().getString(R.string.music_feiji));
        ringtoneInfo6.setResId(R.raw.music_feiji);
        ringtoneInfo6.setChargeMode(0);
        ringtoneInfo6.setImage(R.drawable.img_music_6);
        infos.add(ringtoneInfo6);
        if(!PurchaseHelper.instance().isSubscribed()) {
            RingtoneInfo ringtoneAd = new RingtoneInfo();
            ringtoneAd.isAd = true;
            infos.add(ringtoneAd);
        }
        RingtoneInfo ringtoneInfo7 = new RingtoneInfo();
        ringtoneInfo7.setTitle(getResources().getString(R.string.music_shadong));
        ringtoneInfo7.setResId(R.raw.music_shadong);
        ringtoneInfo7.setChargeMode(0);
        ringtoneInfo7.setImage(R.drawable.img_music_7);
        infos.add(ringtoneInfo7);
        RingtoneInfo ringtoneInfo8 = new RingtoneInfo();
        ringtoneInfo8.setTitle(getResources().getString(R.string.music_chunyu));
        ringtoneInfo8.setResId(R.raw.music_chunyu);
        ringtoneInfo8.setChargeMode(0);
        ringtoneInfo8.setImage(R.drawable.img_music_8);
        infos.add(ringtoneInfo8);
        if(!PurchaseHelper.instance().isSubscribed()) {
            RingtoneInfo ringtoneAd = new RingtoneInfo();
            ringtoneAd.isAd = true;
            infos.add(ringtoneAd);
        }
        RingtoneInfo ringtoneInfo9 = new RingtoneInfo();
        ringtoneInfo9.setTitle(getResources().getString(R.string.music_weifeng));
        ringtoneInfo9.setResId(R.raw.music_weifeng);
        ringtoneInfo9.setChargeMode(1);
        ringtoneInfo9.setImage(R.drawable.img_music_9);
        infos.add(ringtoneInfo9);
        RingtoneInfo ringtoneInfo10 = new RingtoneInfo();
        ringtoneInfo10.setTitle(getResources().getString(R.string.music_shangu));
        ringtoneInfo10.setResId(R.raw.music_shangu);
        ringtoneInfo10.setChargeMode(1);
        ringtoneInfo10.setImage(R.drawable.img_music_10);
        infos.add(ringtoneInfo10);
        if(!PurchaseHelper.instance().isSubscribed()) {
            RingtoneInfo ringtoneAd = new RingtoneInfo();
            ringtoneAd.isAd = true;
            infos.add(ringtoneAd);
        }
        RingtoneInfo ringtoneInfo11 = new RingtoneInfo();
        ringtoneInfo11.setTitle(getResources().getString(R.string.music_xiaoxi));
        ringtoneInfo11.setResId(R.raw.music_xiaoxi);
        ringtoneInfo11.setChargeMode(1);
        ringtoneInfo11.setImage(R.drawable.img_music_11);
        infos.add(ringtoneInfo11);
        RingtoneInfo ringtoneInfo12 = new RingtoneInfo();
        ringtoneInfo12.setTitle(getResources().getString(R.string.music_shuidi));
        ringtoneInfo12.setResId(R.raw.music_shuidi);
        ringtoneInfo12.setChargeMode(1);
        ringtoneInfo12.setImage(R.drawable.img_music_12);
        infos.add(ringtoneInfo12);
        if(!PurchaseHelper.instance().isSubscribed()) {
            RingtoneInfo ringtoneAd = new RingtoneInfo();
            ringtoneAd.isAd = true;
            infos.add(ringtoneAd);
        }

        // Called after every entry is added, so the grid is filled in one pass.
        adapter.setData(infos);
        return root;
    }
    /**
     * Uses the raw Adapter type, so each bind method casts the holder according to the view type
     * from getItemViewType.
     */
    class DataAdapter extends RecyclerView.Adapter {
        List<RingtoneInfo> mData;
        void setData(List<RingtoneInfo> data) {
            // Copying means later changes to the caller's list do not reach the adapter until
            // setData is called again.
            mData = new ArrayList<>(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 1 is the ad type returned by getItemViewType; any other value gets a tile layout.
            if(viewType == 1) {
                return new AdHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sounds_ad, parent, false));
            }
            return new DataHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sounds, parent, false));
        }



        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RingtoneInfo ringtoneInfo = mData.get(position);
            // The isAd check here must agree with getItemViewType, or the casts below would get
            // the wrong holder class.
            if(ringtoneInfo.isAd) {
                ((AdHolder)holder).loadAd(ringtoneInfo);
            } else {
                DataHolder dataHolder = (DataHolder) holder;
                dataHolder.mTitle.setText(ringtoneInfo.getTitle());
                // Only mode 1 shows the badge; GONE also clears a badge left by a recycled holder.
                if(ringtoneInfo.getChargeMode() == 1) {
                    dataHolder.mVip.setVisibility(View.VISIBLE);
                } else {
                    dataHolder.mVip.setVisibility(View.GONE);
                }
                // getImage holds a drawable resource id, which Glide loads into the tile image.
                Glide.with(holder.itemView).load(ringtoneInfo.getImage()).into(dataHolder.mImageView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Other entries fall back to the default type 0, which onCreateViewHolder maps to
            // DataHolder.
            if(mData.get(position).isAd) return 1;
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // Before setData the count is 0, so bind and type lookups never touch a null list.
            return mData == null ? 0 : mData.size();
        }
        /**
         * mRingtoneInfo tracks the entry this holder currently shows, which the async ad callback
         * compares against.
         */
        class AdHolder extends RecyclerView.ViewHolder {
            UnifiedNativeAdView mAdView;
            RingtoneInfo mRingtoneInfo;
            public AdHolder(View itemView) {
                super(itemView);
                mAdView = itemView.findViewById(R.id.ad_view);
            }
            void loadAd(RingtoneInfo ringtoneInfo){
                this.mRingtoneInfo = ringtoneInfo;
                // A cached ad is reused, so scrolling an ad back into view issues no new request.
                if(mRingtoneInfo.nativeAd != null) {
                   setAdData();
                } else {
                    // Captured in a local so the callback stores the ad on the entry that asked
                    // for it, even if the holder is rebound.
                    RingtoneInfo requestedInfo = this.mRingtoneInfo;
                    AdLoader.Builder builder = new AdLoader.Builder(SleepApplication.currentApplication(), AdSettings.getNativeAdId())
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                    // The ad is cached even when the holder moved on, so the next
                                    // bind of this entry calls setAdData at once.
                                    requestedInfo.nativeAd = unifiedNativeAd;
                                    // the holder may have been rebound to another item meanwhile
                                    if(requestedInfo == AdHolder.this.mRingtoneInfo) {
                                        setAdData();
                                    }
                                }
                            });
                    // Failure and click callbacks take no action; after a failure nativeAd stays
                    // null, so the next bind of the entry requests again.
                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();
                    // Asks for one ad per request.
                    adLoader.loadAds(new AdRequest.Builder().build(), 1);
                }
            }
            /**
             * Looks the views up on each call; the icon goes into the badge view, the first large
             * image into the tile image, and the body text into the title.
             */
            void setAdData() {
                ImageView imageView = itemView.findViewById(R.id.imageView6);
                TextView title = itemView.findViewById(R.id.title);
                ImageView plus = itemView.findViewById(R.id.plus);
                // A missing icon or empty image list leaves that view as it was.
                if(mRingtoneInfo.nativeAd.getIcon() != null) {
                    plus.setImageDrawable(mRingtoneInfo.nativeAd.getIcon().getDrawable());
                }
                if(mRingtoneInfo.nativeAd.getImages() != null && mRingtoneInfo.nativeAd.getImages().size() > 0) {
                    imageView.setImageDrawable(mRingtoneInfo.nativeAd.getImages().get(0).getDrawable());
                }
                title.setText(mRingtoneInfo.nativeAd.getBody());
                // The large image serves as both the click-confirming view and the call-to-action
                // view.
                mAdView.setClickConfirmingView(imageView);
                mAdView.setCallToActionView(imageView);
                // Set last, as the ad takes the asset views registered before it.
                mAdView.setNativeAd(mRingtoneInfo.nativeAd);
            }
        }
        /**
         * Uses the same view ids as the ad layout; the badge view is a TextView here.
         */
        class DataHolder extends RecyclerView.ViewHolder {
            ImageView mImageView;
            TextView mTitle;
            TextView mVip;
            public DataHolder(@NonNull View itemView) {
                super(itemView);
                mImageView = itemView.findViewById(R.id.imageView6);
                mTitle = itemView.findViewById(R.id.title);
                mVip = itemView.findViewById(R.id.plus);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so it matches the list even after
                        // rebinding.
                        RingtoneInfo info = mData.get(getAdapterPosition());
                        // Opens directly when any one holds: an unlock flag stored under the
                        // entry's id, an active subscription, or charge mode 0.
                        if(PreferencesUtil.hasBoolean(info.getId()) || PurchaseHelper.instance().isSubscribed() || info.getChargeMode() == 0) {
                            Intent intent = new Intent(itemView.getContext(), MusicDetailsActivity.class);
                            // This overload needs RingtoneInfo to be Serializable or Parcelable.
                            intent.putExtra("ringtoneInfo",mData.get(getAdapterPosition()));
                            startActivity(intent);
                        } else {
                            UnlockFreeDialog dialog = new UnlockFreeDialog();
                            // The dialog shows the same image as the tapped tile.
                            dialog.mImageRes = info.getImage();
                            dialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    // mUnlocked is set inside the dialog by a granted reward or a
                                    // completed purchase; a plain dismissal leaves it false and
                                    // opens nothing.
                                    if(dialog.mUnlocked) {
                                        // Storing the flag under the entry's id lets later taps on
                                        // this tile skip the dialog; the position is read again at
                                        // dismissal.
                                        PreferencesUtil.putBoolean(mData.get(getAdapterPosition()).getId(), true);
                                        Intent intent = new Intent(itemView.getContext(), MusicDetailsActivity.class);
                                        intent.putExtra("ringtoneInfo",mData.get(getAdapterPosition()));
                                        startActivity(intent);
                                    }
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
        }
    }
}
