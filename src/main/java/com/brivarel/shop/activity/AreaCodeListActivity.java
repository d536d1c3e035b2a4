/*
 * Fetches the country list once on create, turns each country into an entry keyed by its
 * upper-cased first letter, sorts the entries and shows them. A tap stores the country app-wide,
 * broadcasts it and finishes the screen. A failed or rejected request is only logged, so the list
 * stays empty.
 */
package com.brivarel.shop.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivarel.shop.MainApplication;
import com.brivarel.shop.R;
import com.brivarel.shop.api.StoreApi;
import com.brivarel.shop.event.SelectCodeEvent;
import com.brivarel.shop.utils.LogUtils;
import com.brivarel.shop.view.address.model.AddressData;
import com.brivarel.shop.view.azlist.AZItemEntity;
import com.brivarel.shop.view.azlist.ItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/** Lists the countries by first letter; a tap posts the choice as SelectCodeEvent and closes. */
public class AreaCodeListActivity extends BaseActivity {
    private RecyclerView rv_country;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code_list);
        rv_country = findViewById(R.id.rv_country);
        rv_country.setLayoutManager(new LinearLayoutManager(this));
        StoreApi.getInstance(mContext).countryList(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AddressData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "" + e);
                    }

                    @Override
                    public void onNext(AddressData bean) {
                        if (bean != null && bean.error == 0 && bean.data != null) {
                            showCountries(bean.data);
                        }
                    }
                });
    }

    private void showCountries(List<AddressData.AddressInfo> countries) {
        final List<AZItemEntity<String>> list = new ArrayList<>();
        for (AddressData.AddressInfo info : countries) {
            // Every name must be non-empty because its first character is cut out; for example,
            // name "Chile" with calling code 56 gives the value "Chile 56" under the letter "C".
            list.add(new AZItemEntity<>(info.name + " " + info.callingCode,
                    info.name.substring(0, 1).toUpperCase(Locale.ROOT), info));
        }
        // Entries sort by letter and then by full text, so "Chad 235" comes before "Chile 56"
        // under "C"; letters compare by char code, so a non-Latin initial sorts after "Z".
        Collections.sort(list, new Comparator<AZItemEntity<String>>() {
            @Override
            public int compare(AZItemEntity<String> a, AZItemEntity<String> b) {
                int c = a.getSortLetters().compareTo(b.getSortLetters());
                return c != 0 ? c : a.getValue().compareTo(b.getValue());
            }
        });
        rv_country.setAdapter(new ItemAdapter(list, new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the sorted list the adapter was built from, which the listener
                // captures as final.
                AddressData.AddressInfo info = list.get(position).getAddressInfo();
                // The country is stored before the event is posted, so a subscriber that reads
                // MainApplication.getCountryInfo() sees the new choice.
                MainApplication.setCountryInfo(info);
                EventBus.getDefault().post(new SelectCodeEvent(info));
                finish();
            }
        }));
    }
}
