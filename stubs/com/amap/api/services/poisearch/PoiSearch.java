/* Stand-in for the AMap search SDK (com.amap.api:search; its searches are answered by AMap's web service, which
 * cannot be had here):
 * a POI search over a small table of named places the stand-in ships (PLACES, GCJ-02 degrees). searchPOIAsyn keeps
 * the places within the bound's radius of its centre (great-circle distance) whose title holds the query's keyword,
 * nearest first, cuts out the page asked for (pageNum counts from 0), and answers on the main looper with code 1000
 * (the SDK's "success"). The centre is taken as given; no WGS-84 to GCJ-02 shift is applied. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }

        public LatLonPoint getCenter() {
            return center;
        }

        public int getRange() {
            return radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored in this stub; the real SDK needs it to reach AMap's web service.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    /** Title, address, province, city, district, latitude, longitude. */
    private static final Object[][] PLACES = {
            {"天安门", "东长安街", "北京市", "北京市", "东城区", 39.908692, 116.397477},
            {"故宫博物院", "景山前街4号", "北京市", "北京市", "东城区", 39.917839, 116.397029},
            {"王府井", "王府井大街", "北京市", "北京市", "东城区", 39.914129, 116.410886},
            {"北京站", "毛家湾胡同甲13号", "北京市", "北京市", "东城区", 39.902798, 116.427012},
            {"天坛公园", "天坛东里甲1号", "北京市", "北京市", "东城区", 39.881978, 116.410886},
            {"三里屯", "三里屯路", "北京市", "北京市", "朝阳区", 39.937014, 116.454784},
            {"颐和园", "新建宫门路19号", "北京市", "北京市", "海淀区", 39.999982, 116.275461},
            {"外滩", "中山东一路", "上海市", "上海市", "黄浦区", 31.240018, 121.490317},
            {"人民广场", "人民大道", "上海市", "上海市", "黄浦区", 31.230416, 121.473701},
            {"东方明珠", "世纪大道1号", "上海市", "上海市", "浦东新区", 31.239703, 121.499763},
            {"西湖", "龙井路1号", "浙江省", "杭州市", "西湖区", 30.243097, 120.148014},
            {"广州塔", "阅江西路222号", "广东省", "广州市", "海珠区", 23.106414, 113.324553},
            {"世界之窗", "深南大道9037号", "广东省", "深圳市", "南山区", 22.536694, 113.973129},
            {"深圳湾公园", "滨海大道", "广东省", "深圳市", "南山区", 22.512635, 113.944007},
    };

    /**
     * Unlike AMap's service, this stub ignores the query's category and city, matches the keyword
     * only as a plain substring of a place's title, and always answers with code 1000, never an
     * error code.
     */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> found = new ArrayList<>();
        final ArrayList<Double> distances = new ArrayList<>();
        for (Object[] p : PLACES) {
            // With no bound set, every place gets distance 0, so the sort keeps table order rather
            // than ordering by nearness.
            double d = bound == null ? 0 : distance(bound.getCenter(), (Double) p[5], (Double) p[6]);
            String keyword = query.getQueryString();
            if ((bound == null || d <= bound.getRange()) && (keyword == null || ((String) p[0]).contains(keyword))) {
                found.add(new PoiItem((String) p[0], (String) p[1], (String) p[2], (String) p[3], (String) p[4]));
                distances.add(d);
            }
        }
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(distances.get(a), distances.get(b));
            }
        });
        final ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = query.getPageNum() * query.getPageSize(); i < order.size() && page.size() < query.getPageSize(); i++) {
            page.add(found.get(order.get(i)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, page), 1000);
                }
            }
        });
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint from, double latitude, double longitude) {
        double la1 = Math.toRadians(from.getLatitude());
        double la2 = Math.toRadians(latitude);
        double dLa = la2 - la1;
        double dLo = Math.toRadians(longitude - from.getLongitude());
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
