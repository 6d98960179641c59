/*
 * Gives the dialog the product list cached by the RepurchaseManager singleton, so the list
 * outlives both the dialog and this ViewModel.
 */
package com.landevik.video.payment.promotion.repurchase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.landevik.video.network.Resource;
import com.landevik.video.network.response.VipProduct;

import java.util.List;

public class RepurchaseViewModel extends ViewModel {
    public LiveData<Resource<List<VipProduct>>> getProducts() {
        return RepurchaseManager.getInstance().getProductsLiveData();
    }
}
