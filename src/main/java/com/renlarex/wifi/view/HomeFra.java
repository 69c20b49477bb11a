/*
 * Shows the signed-in user's profile (nickname, sex icon, phone) and a fixed six-entry function
 * grid, all read from the shared AppCache. init registers a receiver for the refresh-network-time
 * action and then builds the menu. refeshNetworkTime re-reads getLast from the cache into text2,
 * and onDestroy unregisters the receiver that init registered. Only the first grid entry opens
 * another screen; the rest show a toast.
 */
package com.renlarex.wifi.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.renlarex.wifi.view.yifen.YiFenTuanAct;
import com.renlarex.wifi.widget.MyGridView;
import com.lib.AppCache;
import com.lib.BaseFragment;
import com.lib.XBaseAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * 首页fragment
 */
@ContentView(R.layout.act_home)
public class HomeFra extends BaseFragment {

    @ViewInject(R.id.userName)
    TextView userName;
    @ViewInject(R.id.userSex)
    ImageView userSex;
    @ViewInject(R.id.userPhone)
    TextView userPhone;
    @ViewInject(R.id.text2)
    TextView text2;
    @ViewInject(R.id.menusLayout)
    ListView menusLayout;

    /**
     * Grid labels in display order. Each label's position also selects its picture in the holder's
     * switch, so reordering these strings means updating that switch too.
     */
    ArrayList<String> icons = null;
    @ViewInject(R.id.iconLayout)
    MyGridView iconLayout;

    XBaseAdapter<String> demoAdapter;


    @ViewInject(R.id.home)
    TextView home;
    @ViewInject(R.id.index)
    TextView index;


    NotificationReceiver mNotificationReceiver;

    /**
     * Read once when the fragment is constructed. initHomeMenu reads the profile through this
     * reference, while the text2 updates call AppCache.get() again.
     */
    AppCache cache = AppCache.get();

    @Override
    protected void init(View view) {
        // Kept in a field so onDestroy can unregister the same receiver instance.
        mNotificationReceiver = new NotificationReceiver();
        getActivity().registerReceiver(mNotificationReceiver, new IntentFilter("android.action.renlarex.refeshNetworkTime"));

        // Must be created before initHomeMenu, which clears and then fills this list.
        icons = new ArrayList<>();
        initHomeMenu();
    }

    private void initHomeMenu() {
        icons.clear();
        icons.add(getResources().getString(R.string.home_recharge));
        icons.add(getResources().getString(R.string.home_record));
        icons.add(getResources().getString(R.string.home_check));
        icons.add(getResources().getString(R.string.home_card));
        icons.add(getResources().getString(R.string.home_balance));
        icons.add(getResources().getString(R.string.home_link));

        // Non-positive values are shown as "0": a cached last of 15 displays "15", while 0 or -3
        // displays "0".
        text2.setText(AppCache.get().getLast() > 0 ? AppCache.get().getLast() + "" : "0");

        demoAdapter = new XBaseAdapter<>(getActivity(), R.layout.item_icon_list, new XBaseAdapter.XFactory<String>() {
            @Override
            public XBaseAdapter.XHolder<String> getTag(View view) {
                return new XBaseAdapter.XHolder<String>() {
                    @ViewInject(R.id.icon_name)
                    TextView icon_name;
                    @ViewInject(R.id.icon_pic)
                    ImageView imageView;

                    @Override
                    public void init(String t, int position) {
                        icon_name.setText(t);
                        // The picture is chosen by row position, not by label text: position 0
                        // gets the recharge icon and position 5 the link icon.
                        switch (position) {
                            case 0:
                                imageView.setImageResource(R.drawable.icon_recharge);
                                break;
                            case 1:
                                imageView.setImageResource(R.drawable.icon_record);
                                break;
                            case 2:
                                imageView.setImageResource(R.drawable.icon_check);
                                break;
                            case 3:
                                imageView.setImageResource(R.drawable.icon_card);
                                break;
                            case 4:
                                imageView.setImageResource(R.drawable.icon_balance);
                                break;
                            case 5:
                                imageView.setImageResource(R.drawable.icon_link);
                                break;
                            case 6:
                                imageView.setImageResource(R.drawable.icon_link);
                                break;
                        }
                    }
                };
            }
        });
        iconLayout.setAdapter(demoAdapter);
        // The adapter was just created, so clear followed by addAll simply loads the six labels
        // into the grid.
        demoAdapter.clear();
        demoAdapter.addAll(icons);
        iconLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0, the recharge entry, opens YiFenTuanAct; every other position
                // shows an under-construction toast.
                if (position == 0)
                    startActivity(new Intent(getActivity(), YiFenTuanAct.class));
                else toast("建设中...");
            }
        });

        userName.setText(cache.getNickname());
        if (!TextUtils.isEmpty(cache.getSex())) {
            // A sex value of exactly "x" picks the boy icon and any other non-empty value the girl
            // icon. An empty value leaves the image view as the layout defines it.
            if (cache.getSex().equals("x")) {
                userSex.setImageResource(R.drawable.boy_icon);
            } else {
                userSex.setImageResource(R.drawable.girl_icon);
            }
        }
        // The phone text is replaced only when the cache holds a non-empty number.
        if (!TextUtils.isEmpty(cache.getTel()))
            userPhone.setText(cache.getTel());
    }

    @Override
    public void handler(Message msg) {

    }

    @Override
    public void refeshNetworkTime() {
        super.refeshNetworkTime();
        // Applies the same clamping rule as initHomeMenu, reading the cache again after the base
        // class has handled the refresh.
        text2.setText(AppCache.get().getLast() > 0 ? AppCache.get().getLast() + "" : "0");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; the null check covers a fragment destroyed before
        // init ran.
        if (mNotificationReceiver != null)
            getActivity().unregisterReceiver(mNotificationReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Either field may still be null if the fragment detaches before init has run.
        if(icons!=null) icons.clear();
        if(demoAdapter!=null) demoAdapter.clear();
    }
}
