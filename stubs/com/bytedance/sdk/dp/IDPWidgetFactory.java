// Stand-in for the short-drama SDK's content requests and widget maker.
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

/**
 * DPSdk implements these with a local catalog and answers every callback on the main thread.
 */
public interface IDPWidgetFactory {
    interface DramaCallback {
        void onError(int code, String msg);

        void onSuccess(List<? extends DPDrama> dramas, Map<String, Object> extra);
    }

    interface DramaCategoryCallback {
        void onError(int code, String msg);

        void onSuccess(List<String> categories);
    }

    IDPWidget createDramaDetail(DPWidgetDramaDetailParams params);

    void requestAllDrama(int page, int pageSize, boolean recommend, DramaCallback callback);

    void requestDramaCategoryList(DramaCategoryCallback callback);

    void requestDramaByCategory(String category, int page, int pageSize, DramaCallback callback);

    void searchDrama(String keyword, boolean searchInfo, int page, int pageSize, DramaCallback callback);

    void getDramaHistory(int page, int pageSize, DramaCallback callback);

    void clearDramaHistory(DramaCallback callback);
}
