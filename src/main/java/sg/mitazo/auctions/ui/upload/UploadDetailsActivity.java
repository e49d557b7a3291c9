package sg.mitazo.auctions.ui.upload;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.joanzapata.iconify.widget.IconTextView;
import sg.mitazo.auctions.control.UploadFieldView;

/**
 * Placeholder until this screen is written in full: the fields and handlers that its binding sets
 * and calls.
 */
public class UploadDetailsActivity extends AppCompatActivity {

    UploadFieldView editCarPlate;
    UploadFieldView spinnerIdType;
    UploadFieldView spinnerCountry;
    UploadFieldView editOwnerId;
    UploadFieldView editQuote;
    UploadFieldView spinnerBranch;
    AutoCompleteTextView salesExec;
    UploadFieldView editDealerOffer;
    UploadFieldView editDealerName;
    UploadFieldView editTitle;
    UploadFieldView editOriRegDate;
    UploadFieldView editFirstRegDate;
    UploadFieldView spinnerCondition;
    UploadFieldView editMileage;
    UploadFieldView editNoOfOwners;
    UploadFieldView spinnerOpc;
    UploadFieldView spinnerPiCar;
    UploadFieldView editCoe;
    UploadFieldView editCoeExpiryDate;
    UploadFieldView editOmv;
    UploadFieldView editArfPaid;
    UploadFieldView editScrapValue;
    UploadFieldView spinnerTransmission;
    UploadFieldView spinnerFuel;
    UploadFieldView spinnerEngineCC;
    UploadFieldView editEngineNumber;
    UploadFieldView editChassisNumber;
    UploadFieldView editPrimaryColour;
    UploadFieldView editPurchasePrice;
    UploadFieldView editPaNumber;
    UploadFieldView editSaNumber;
    UploadFieldView editEstDeliveryDate;
    UploadFieldView editRemarks;
    UploadFieldView editPrivateRemarks;
    UploadFieldView editTimeEnd;
    UploadFieldView spinnerAuctionType;
    UploadFieldView spinnerAuctionTimeLimit;
    UploadFieldView editCity;
    UploadFieldView editMake;
    UploadFieldView editModel;
    UploadFieldView editVariant;
    UploadFieldView editManufacturingYear;
    UploadFieldView editRoadTax;
    UploadFieldView editBasePrice;
    UploadFieldView editDeedId;
    UploadFieldView editDeedName;
    UploadFieldView editBuyNowPrice;
    LinearLayout submittedBy;
    LinearLayout titleUploadPhoto;
    Spinner spinnerSubmittedBy;
    Spinner spinnerSeller;
    IconTextView uploadPhotoReq;
    RecyclerView recyclerImage;
    TextView btnSubmit;
    ProgressBar loading;
    NestedScrollView nestedScrollView;

    void OnSubmitClicked() {
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView btnRemove;
        TextView defaultText;
        ProgressBar loading;

        ImageViewHolder(View itemView) {
            super(itemView);
        }
    }
}
