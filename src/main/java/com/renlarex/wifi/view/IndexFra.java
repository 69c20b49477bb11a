/*
 * Builds the home page. init starts three AsyTask requests (home adverts, latest notice for the
 * cached gateway id, account info for the user id) and keeps each returned id, so handler can tell
 * the replies apart by msg.what. The advert reply fills a banner carousel, a promotion image and
 * four grids, each filtered from one detail list by a type code. The notice reply shows the first
 * notice, and the account reply stores values in AppCache and broadcasts the refresh action. Item,
 * banner and promotion clicks open CordovaWebViewAct; the "more" links use the area list kept from
 * the advert reply.
 */
package com.renlarex.wifi.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlarex.wifi.AsyTask;
import com.renlarex.wifi.R;
import com.renlarex.wifi.bean.GatewayBean;
import com.renlarex.wifi.bean.IndexAreaBean;
import com.renlarex.wifi.bean.IndexBean;
import com.renlarex.wifi.bean.IndexDetailBean;
import com.renlarex.wifi.bean.SpeakerBean;
import com.renlarex.wifi.bean.SpeakerResult;
import com.renlarex.wifi.utils.IndexUtils;
import com.renlarex.wifi.view.speaker.SpeakerInforAct;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;
import com.renlarex.wifi.widget.ImageCycleView;
import com.renlarex.wifi.widget.MyGridView;
import com.lib.AppCache;
import com.lib.BaseFragment;
import com.lib.ImageLoaderUtils;
import com.lib.XBaseAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebViewAct;

@ContentView(R.layout.act_index)
public class IndexFra extends BaseFragment {

    @ViewInject(R.id.tuiguangImg)
    ImageView tuiguangImg;
    @ViewInject(R.id.yifentuan)
    LinearLayout yifentuan;
    @ViewInject(R.id.messager)
    TextView messager;
    @ViewInject(R.id.home)
    TextView home;


    /**
     * Request id returned by the account-info task; handler compares it with msg.what.
     */
    int refesh_network_time;
    /**
     * Request id of the notice-history task, matched against msg.what in the same way.
     */
    int speaker;

    @ViewInject(R.id.index)
    TextView index;

    @ViewInject(R.id.text2)
    TextView text2;
    @ViewInject(R.id.icv_topView)
    ImageCycleView mImageCycleView;//轮播图

    @ViewInject(R.id.iconLayout)
    MyGridView mGridView;

    @ViewInject(R.id.goodLayout)
    MyGridView goodsGridView;

    @ViewInject(R.id.gameGridView)
    MyGridView gameGridView;

    @ViewInject(R.id.videoGridView)
    MyGridView videoGridView;

    @ViewInject(R.id.moreTxt)
    TextView moreTxt;
    @ViewInject(R.id.gameMoreTxt)
    TextView gameMoreTxt;
    @ViewInject(R.id.videoMoreTxt)
    TextView videoMoreTxt;

    XBaseAdapter<IndexDetailBean> adapter2;//首页快捷功能按钮
    XBaseAdapter<IndexDetailBean> adapter1;//商品列表
    XBaseAdapter<IndexDetailBean> adapter3;//游戏列表
    XBaseAdapter<IndexDetailBean> adapter4;//视频列表

    /**
     * Request id of the home advert task, whose reply builds the banner, the promotion image and
     * all four grids.
     */
    int what;
    AppCache cache = AppCache.get();

    ImageLoaderUtils imageLoader;

    NotificationReceiver mNotificationReceiver;
    /**
     * Area list from the last successful advert reply. It stays null until that reply arrives, so
     * an early tap on a "more" link passes null to IndexUtils.fitlerAreasForMore.
     */
    ArrayList<IndexAreaBean> areas;

    @Override
    protected void init(View view) {
        // Kept in a field so onDestroy can unregister the same receiver instance.
        mNotificationReceiver = new NotificationReceiver();
        getActivity().registerReceiver(mNotificationReceiver, new IntentFilter("android.action.renlarex.refeshNetworkTime"));

        imageLoader = ImageLoaderUtils.getImageLoader();
        imageLoader.clearMemory();

        // The dialog is dismissed only when the advert reply (id what) arrives; the notice and
        // account replies never touch it.
        showProgDialog("");
        what = AsyTask.build("http://203.0.113.10/ybr/advert!home.htm")
                .setClass(IndexBean.class)
                .start();


        speaker = AsyTask.build("http://203.0.113.10/account/ybr/notice!history.htm")
                .put("gwId", AppCache.get().getString("key_gwid"))
                .setClass(SpeakerResult.class).start();

        refesh_network_time = AsyTask.build("http://203.0.113.10/account/garden/index!accInfo.htm")
                .put("id", AppCache.get().getUserId())
                .setClass(GatewayBean.class).start();

        // The carousel starts still; onResume turns auto-cycling on.
        mImageCycleView.setAutoCycle(false);

    }

    @Override
    public void handler(Message msg) {
        // Replies are matched against the three stored ids in turn, and a message whose what
        // matches none of them is ignored.
        if (msg.what == what) {
            disProgDialog();
            IndexBean indexBean = (IndexBean) msg.obj;
            // When success is false, only the server's msg is toasted: no grid, banner or
            // promotion image is built.
            if (indexBean.success) {
                areas = indexBean.areas;
                getResources().getDrawable(R.drawable.loading);
                //首页快捷按钮
                ArrayList<IndexDetailBean> icons = IndexUtils.fitlerDetailsForIcon(indexBean.detail, "2");

                // Quick-function grid built from type "2" details. Each item loads its picture
                // from the server root plus "/" plus its show URL, with the loading drawable shown
                // until the image arrives, and shows its title.
                adapter2 = new XBaseAdapter<>(getActivity(), R.layout.item_icon_list, new XBaseAdapter.XFactory<IndexDetailBean>() {
                    @Override
                    public XBaseAdapter.XHolder<IndexDetailBean> getTag(View view) {
                        return new XBaseAdapter.XHolder<IndexDetailBean>() {

                            @ViewInject(R.id.icon_pic)
                            ImageView icon_pic;
                            @ViewInject(R.id.icon_name)
                            TextView icon_name;

                            @Override
                            public void init(IndexDetailBean t, int position) {

                                imageLoader.load(icon_pic,
                                        "http://203.0.113.10/" + t.getShowUrl(), R.drawable.loading);
                                icon_name.setText(t.getTitle());
                            }
                        };
                    }
                });
                // The adapter is attached first, so addAll fills a grid that is already bound.
                mGridView.setAdapter(adapter2);

                adapter2.addAll(icons);


                // bindBannerView returns early when there are no type "1" details, and the
                // carousel then stays empty.
                bindBannerView(indexBean.detail);


                // 推广图片显示
                ArrayList<IndexDetailBean> tuiguang = IndexUtils.fitlerDetailsForIcon(indexBean.detail, "6");
                // Only the first type "6" detail is used. With none, the promotion image keeps its
                // layout state and gets no click listener.
                if (tuiguang != null && tuiguang.size() > 0) {
                    // Declared final so the click listener below can capture it.
                    final IndexDetailBean tuiguangInfo = tuiguang.get(0);
                    imageLoader.load(tuiguangImg,
                            "http://203.0.113.10/" + tuiguangInfo.getShowUrl(), R.drawable.loading);

                    tuiguangImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(CordovaWebViewAct.createIntent(getActivity(), tuiguangInfo.getTitle(), tuiguangInfo.getInfoUrl()));
                        }
                    });
                }


                //商品列表
                ArrayList<IndexDetailBean> goods = IndexUtils.fitlerDetailsForIcon(indexBean.detail, "3");
                // Goods grid built from type "3" details. The price gets a yen-sign prefix, so a
                // showPrice of 9.9 displays "￥9.9"; no placeholder drawable is passed here.
                adapter1 = new XBaseAdapter<>(getActivity(), R.layout.item_good_list, new XBaseAdapter.XFactory<IndexDetailBean>() {
                    @Override
                    public XBaseAdapter.XHolder<IndexDetailBean> getTag(View view) {
                        return new XBaseAdapter.XHolder<IndexDetailBean>() {
                            @ViewInject(R.id.good_name)
                            TextView good_name;
                            @ViewInject(R.id.good_price)
                            TextView good_price;
                            @ViewInject(R.id.good_pic)
                            ImageView imageView;

                            @Override
                            public void init(IndexDetailBean t, int position) {
                                imageLoader.load(imageView,
                                        "http://203.0.113.10/" + t.getShowUrl());
                                good_name.setText(t.getTitle());
                                good_price.setText("￥" + t.getShowPrice());
                            }
                        };
                    }
                });
                goodsGridView.setAdapter(adapter1);
                adapter1.addAll(goods);


                //游戏列表
                ArrayList<IndexDetailBean> games = IndexUtils.fitlerDetailsForIcon(indexBean.detail, "5");
                // Games grid built from type "5" details; it uses the same item layout and holder
                // fields as the videos grid.
                adapter3 = new XBaseAdapter<>(getActivity(), R.layout.item_game_list, new XBaseAdapter.XFactory<IndexDetailBean>() {
                    @Override
                    public XBaseAdapter.XHolder<IndexDetailBean> getTag(View view) {
                        return new XBaseAdapter.XHolder<IndexDetailBean>() {

                            @ViewInject(R.id.game_pic)
                            ImageView game_pic;
                            @ViewInject(R.id.game_name)
                            TextView game_name;

                            @Override
                            public void init(IndexDetailBean t, int position) {

                                imageLoader.load(game_pic,
                                        "http://203.0.113.10/" + t.getShowUrl());
                                game_name.setText(t.getTitle());

                            }
                        };
                    }
                });
                gameGridView.setAdapter(adapter3);
                adapter3.addAll(games);

                //视频列表
                ArrayList<IndexDetailBean> videos = IndexUtils.fitlerDetailsForIcon(indexBean.detail, "4");
                // Videos grid built from type "4" details, reusing the game item layout.
                adapter4 = new XBaseAdapter<>(getActivity(), R.layout.item_game_list, new XBaseAdapter.XFactory<IndexDetailBean>() {
                    @Override
                    public XBaseAdapter.XHolder<IndexDetailBean> getTag(View view) {
                        return new XBaseAdapter.XHolder<IndexDetailBean>() {

                            @ViewInject(R.id.game_pic)
                            ImageView game_pic;
                            @ViewInject(R.id.game_name)
                            TextView game_name;

                            @Override
                            public void init(IndexDetailBean t, int position) {
                                imageLoader.load(game_pic,
                                        "http://203.0.113.10/" + t.getShowUrl());
                                game_name.setText(t.getTitle());
                            }
                        };
                    }
                });
                videoGridView.setAdapter(adapter4);
                adapter4.addAll(videos);

            } else {
                toast(indexBean.msg);
            }
        } else if (speaker == msg.what) {
            // A null reply leaves the notice bar untouched, and the bar is made visible only when
            // at least one row exists.
            if (msg.obj != null) {
                SpeakerResult notices = (SpeakerResult) msg.obj;
                if (notices.rows != null && notices.rows.size() > 0) {
                    messager.setVisibility(View.VISIBLE);
                    // Only the first row is shown, prefixed with a colon. Tapping it opens
                    // SpeakerInforAct for that notice.
                    final SpeakerBean bean = notices.rows.get(0);
                    messager.setText("：" + bean.title);
                    messager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(SpeakerInforAct.createIntent(getActivity(), bean));
                        }
                    });
                }
            }
        } else if (refesh_network_time == msg.what) {
            GatewayBean bean = (GatewayBean) msg.obj;
            // A null reply shows a service-error toast; a non-null reply with success false is
            // ignored without any message.
            if (bean != null) {
                if (bean.success) {
                    AppCache cache = AppCache.get();
                    // Non-positive values are stored as 0: a last of 30 stores 30, and a last of
                    // -5 stores 0.
                    if (bean.last > 0)
                        cache.SetLast(bean.last);
                    else cache.SetLast(0);
                    cache.SetFactoryName(bean.shopname);
                    text2.setText(cache.getLast() + "");
                    // Sent after the cache is updated. The broadcast reaches every receiver
                    // registered for this action, including the ones this fragment and HomeFra
                    // register in init.
                    getActivity().sendBroadcast(new Intent("android.action.renlarex.refeshNetworkTime"));
                }
            } else
                toast("服务接口异常");
        }
    }

    @OnItemClick({R.id.iconLayout,   //首页快捷按钮
            R.id.goodLayout,  //商品列表
            R.id.gameGridView, //游戏列表
            R.id.videoGridView //视频列表
    })
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The item is read from the adapter of whichever grid was tapped, so one handler serves
        // all four grids. Each item opens its info URL, titled with its title.
        IndexDetailBean bean = (IndexDetailBean) parent.getAdapter().getItem(position);
        startActivity(CordovaWebViewAct.createIntent(getActivity(), bean.getTitle(), bean.getInfoUrl()));
    }

    /***
     * 设置顶部轮播图
     */
    private void bindBannerView(ArrayList<IndexDetailBean> detail) {
        // Type "1" details become the carousel pages.
        final ArrayList<IndexDetailBean> banners = IndexUtils.fitlerDetailsForIcon(detail, "1");
        if (banners == null || banners.size() < 1) return;
        List<ImageCycleView.ImageInfo> picList = new ArrayList<ImageCycleView.ImageInfo>();
        for (IndexDetailBean indexDetailBean : banners) {
            // The show URL is appended directly to the host, so a show URL of "/a.png" becomes the
            // host followed by "/a.png". Each page stores its detail bean as its value so the
            // click handler can read it back.
            picList.add(new ImageCycleView.ImageInfo("http://203.0.113.10" + indexDetailBean.getShowUrl(), indexDetailBean.getTitle(), indexDetailBean));
        }
        mImageCycleView.loadData(picList, null);
        mImageCycleView.setOnPageClickListener(new ImageCycleView.OnPageClickListener() {
            public void onClick(View imageView, ImageCycleView.ImageInfo imageInfo) {
                // Reads back the bean stored as the page value in the loop above.
                IndexDetailBean bean = (IndexDetailBean) imageInfo.value;
                startActivity(CordovaWebViewAct.createIntent(getActivity(), bean.getTitle(), bean.getInfoUrl()));
            }
        });
    }

    /**
     * R.id.index is bound here but matches no branch below, so tapping it does nothing.
     */
    @OnClick({R.id.index, R.id.moreTxt, R.id.gameMoreTxt, R.id.videoMoreTxt, R.id.yifentuan})
    public void click(View v) {
        if (v.getId() == R.id.moreTxt) {//商品列表更多按钮
            // Area type "3" corresponds to the goods grid. A missing area or an empty link URL
            // makes the tap do nothing; the game and video branches follow the same rule with
            // types "5" and "4".
            IndexAreaBean goodBean = IndexUtils.fitlerAreasForMore(areas, "3");
            if (goodBean != null && !TextUtils.isEmpty(goodBean.getLinkUrl())) {
                startActivity(CordovaWebViewAct.createIntent(getActivity(), goodBean.getName(), goodBean.getLinkUrl()));
            }
        } else if (v.getId() == R.id.gameMoreTxt) {//游戏列表更多按钮
            IndexAreaBean gameBean = IndexUtils.fitlerAreasForMore(areas, "5");
            if (gameBean != null && !TextUtils.isEmpty(gameBean.getLinkUrl())) {
                startActivity(CordovaWebViewAct.createIntent(getActivity(), gameBean.getName(), gameBean.getLinkUrl()));
            }
        } else if (v.getId() == R.id.videoMoreTxt) {//视频列表更多按钮
            IndexAreaBean videoBean = IndexUtils.fitlerAreasForMore(areas, "4");
            if (videoBean != null && !TextUtils.isEmpty(videoBean.getLinkUrl())) {
                startActivity(CordovaWebViewAct.createIntent(getActivity(), videoBean.getName(), videoBean.getLinkUrl()));
            }
        } else if (v.getId() == R.id.yifentuan) {
            startActivity(new Intent(getActivity(), YiFenTuanAct.class));
        }
    }

    @Override
    public void refeshNetworkTime() {
        // The null check covers a refresh that arrives before the views are injected. getLast is
        // shown as stored, with no clamping to 0.
        if (text2 != null) {
            text2.setText(AppCache.get().getLast() + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-cycling is switched on only here; onPause, onStop and onDetach each switch it off
        // again.
        mImageCycleView.setAutoCycle(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        mImageCycleView.setAutoCycle(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        mImageCycleView.setAutoCycle(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mImageCycleView.setAutoCycle(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; the null check covers destruction before init ran.
        if (mNotificationReceiver != null)
            getActivity().unregisterReceiver(mNotificationReceiver);
    }
}
