/*
 * Describes one payment channel by its numeric channelId and turns that id into the fragment class
 * that shows the channel, a drawable icon and a title string. A single static registry, filled
 * through register, is shared by all instances; getFragmentClass and isAvailable read it, so
 * registration must happen before channels are shown. Icons and titles come from switches over the
 * id constants that look up resources by name through ResUtils, independent of the registry. The
 * class is Parcelable, and its optional sub and fallback channels are written and read recursively
 * along with it.
 */
package com.lormebex.sdk.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.ResUtils;

public class PayChannel implements Parcelable {
    /**12CALL充值*/
    public static final int TWELVE_CALL = 1;
    /**TM充值*/
    public static final int TM = 2;
    /**MOL充值*/
    public static final int MOL = 3;
    /**ZEST充值*/
    public static final int ZEST = 4;
    /**MYCARD充值*/
    public static final int MYCARD = 1004001;
    /**MYCARD MEMBER充值*/
    public static final int MYCARD_MEMBER = 1004002;
    /**MYCARD BILLING充值*/
    public static final int MYCARD_BILLING = 1004003;
    /**MOL GLOBAL充值*/
    public static final int MOL_GLOBAL = 1005002;
    /**MOL钱包充值*/
    public static final int MOL_WALLET = 1005001;
    /**PAYPAL充值*/
    public static final int PAYPAL = 1002000;
    /**GOOGLE_PLAY充值*/
    public static final int GOOGLE_PLAY = 1003000;
    /**RIXTY充值*/
    public static final int RIXTY = 1005003;
    /**NGAN充值*/
    public static final int NGAN = 1005005;
    /**Easy2Pay充值*/
    public static final int EASY2PAY_TH = 1006000;
    /**Easy2Pay充值*/
    public static final int EASY2PAY_MY = 1007000;
    /**INDOMOG充值*/
    public static final int INDOMOG_VOUCHER = 1008001;
    /**
     * INDOMOG_ACCOUNT has a case in getTitle but not in getIconResId, so its icon id is 0;
     * MYCARD_MEMBER, MYCARD_BILLING and MOL_WALLET behave the same way.
     */
    public static final int INDOMOG_ACCOUNT = 1008002;
    /**Yandex充值*/
    public static final int YANDEX = 1009001;
    /**
     * CHANNEL_1009002 and CHANNEL_1009003 have no case in getIconResId or getTitle, so they yield
     * icon id 0 and an empty title.
     */
    public static final int CHANNEL_1009002 = 1009002;
    public static final int CHANNEL_1009003 = 1009003;
    /**VNP充值*/
    public static final int VNP = 1010001;
    /**VMS充值*/
    public static final int VMS = 1010002;
    /**FPT充值*/
    public static final int FPT = 1010003;
    /**VTT充值*/
    public static final int VTT = 1010004;
    /**MGC充值*/
    public static final int MGC = 1010005;
    /**ONC充值*/
    public static final int ONC = 1010006;
    /**BOA充值*/
    public static final int BOA = 1018000;
    /**GLOBE充值*/
    public static final int GLOBE = 1019000;
    /**CODA充值*/
    public static final int CODA = 1020000;
    /** CHERRY充值 */
    public static final int CHERRY = 1021000;
    /** UPAY充值 */
    public static final int UPAY = 1022000;

    /**
     * CHANNEL_1024001 to CHANNEL_1024006 also fall outside both switches, giving 0 and an empty
     * title; they can still be registered and reported as available.
     */
    public static final int CHANNEL_1024001 = 1024001;
    public static final int CHANNEL_1024002 = 1024002;
    public static final int CHANNEL_1024003 = 1024003;
    public static final int CHANNEL_1024004 = 1024004;
    public static final int CHANNEL_1024005 = 1024005;
    public static final int CHANNEL_1024006 = 1024006;

    /**
     * Key for the fragment registry and for both resource switches; any value not matched in a
     * switch falls through to that switch's default result.
     */
    public int channelId;
    public String name;
    public String description;
    /**
     * Kept as a plain string and parcelled, but getIconResId never reads it; the drawable comes
     * from channelId alone.
     */
    public String icon;
    public String url;
    public String type;
    /**
     * Both links are parcelled by nesting the whole PayChannel, so a null link stays null and a
     * chain of channels is copied along; the chain must not loop back on itself, because writing
     * follows every link.
     */
    public PayChannel subChannel;
    public PayChannel fallbackChannel;

    /**
     * Static, so one mapping from channel id to fragment class serves every PayChannel in the
     * process; it is not parcelled and starts empty in each process.
     */
    private static SparseArray<Class<? extends Fragment>> fragmentClasses = new SparseArray<>();

    /**
     * SparseArray.put replaces an existing entry, so registering the same id twice keeps only the
     * last fragment class.
     */
    public static void register(int channelId, Class<? extends Fragment> fragmentClass) {
        fragmentClasses.put(channelId, fragmentClass);
    }

    /**
     * Returns null when nothing was registered for this channelId.
     */
    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClasses.get(channelId);
    }

    public int getIconResId(Context context) {
        // Stays 0 when channelId matches no case, for example MYCARD_MEMBER (1004002), so callers
        // should treat 0 as having no icon.
        int resId = 0;
        switch (channelId) {
            case TWELVE_CALL:
                resId = ResUtils.getDrawableId(context, "item_12call");
                break;
            case TM:
                resId = ResUtils.getDrawableId(context, "item_tm");
                break;
            case MOL:
                resId = ResUtils.getDrawableId(context, "item_mol");
                break;
            case ZEST:
                resId = ResUtils.getDrawableId(context, "item_zest");
                break;
            case PAYPAL:
                resId = ResUtils.getDrawableId(context, "item_paypal");
                break;
            case GOOGLE_PLAY:
                resId = ResUtils.getDrawableId(context, "item_gp");
                break;
            case MYCARD:
                resId = ResUtils.getDrawableId(context, "item_mycard");
                break;
            case MOL_GLOBAL:
                resId = ResUtils.getDrawableId(context, "item_mol_global");
                break;
            case RIXTY:
                resId = ResUtils.getDrawableId(context, "item_rixty");
                break;
            case NGAN:
                resId = ResUtils.getDrawableId(context, "item_ngan");
                break;
            case EASY2PAY_TH:
                resId = ResUtils.getDrawableId(context, "item_ep_th");
                break;
            case EASY2PAY_MY:
                resId = ResUtils.getDrawableId(context, "item_ep_my");
                break;
            case INDOMOG_VOUCHER:
                resId = ResUtils.getDrawableId(context, "item_indomog");
                break;
            case YANDEX:
                resId = ResUtils.getDrawableId(context, "item_yandex");
                break;
            case VNP:
                resId = ResUtils.getDrawableId(context, "item_vnp");
                break;
            case VMS:
                resId = ResUtils.getDrawableId(context, "item_vms");
                break;
            case FPT:
                resId = ResUtils.getDrawableId(context, "item_fpt");
                break;
            case VTT:
                resId = ResUtils.getDrawableId(context, "item_vtt");
                break;
            case MGC:
                resId = ResUtils.getDrawableId(context, "item_mgc");
                break;
            case ONC:
                resId = ResUtils.getDrawableId(context, "item_onc");
                break;
            case BOA:
                resId = ResUtils.getDrawableId(context, "item_boa");
                break;
            case GLOBE:
                resId = ResUtils.getDrawableId(context, "item_globe");
                break;
            case CODA:
                resId = ResUtils.getDrawableId(context, "item_coda");
                break;
            case CHERRY:
                resId = ResUtils.getDrawableId(context, "item_cherry");
                break;
            case UPAY:
                resId = ResUtils.getDrawableId(context, "item_upay");
                break;
        }
        return resId;
    }

    public String getTitle(Context context) {
        // Defaults to the empty string, which is returned for ids with no case, such as
        // CHANNEL_1024001.
        String title = "";
        switch (channelId) {
            case TWELVE_CALL:
                title = ResUtils.getString(context, "title_12call");
                break;
            case TM:
                title = ResUtils.getString(context, "title_tm");
                break;
            case MOL:
                title = ResUtils.getString(context, "title_mol");
                break;
            case ZEST:
                title = ResUtils.getString(context, "title_zest");
                break;
            case PAYPAL:
                title = ResUtils.getString(context, "item_paypal");
                break;
            case GOOGLE_PLAY:
                title = ResUtils.getString(context, "title_gp");
                break;
            case MYCARD:
                title = ResUtils.getString(context, "title_mycard");
                break;
            case MYCARD_MEMBER:
                title = ResUtils.getString(context, "title_mycard_member");
                break;
            case MYCARD_BILLING:
                title = ResUtils.getString(context, "title_mycard_billing");
                break;
            case MOL_WALLET:
                title = ResUtils.getString(context, "title_mol_wallet");
                break;
            case MOL_GLOBAL:
                title = ResUtils.getString(context, "title_mol");
                break;
            case RIXTY:
                title = ResUtils.getString(context, "title_rixty");
                break;
            case NGAN:
                title = ResUtils.getString(context, "title_ngan");
                break;
            case EASY2PAY_TH:
                title = ResUtils.getString(context, "title_easy2pay");
                break;
            case EASY2PAY_MY:
                title = ResUtils.getString(context, "title_easy2pay");
                break;
            case INDOMOG_VOUCHER:
                title = ResUtils.getString(context, "title_indomog_voucher");
                break;
            case INDOMOG_ACCOUNT:
                title = ResUtils.getString(context, "title_indomog_account");
                break;
            case YANDEX:
                title = ResUtils.getString(context, "title_yandex");
                break;
            case VNP:
                title = ResUtils.getString(context, "title_vnpt_vnp");
                break;
            case VMS:
                title = ResUtils.getString(context, "title_vnpt_vms");
                break;
            case FPT:
                title = ResUtils.getString(context, "title_vnpt_fpt");
                break;
            case VTT:
                title = ResUtils.getString(context, "title_vnpt_vtt");
                break;
            case MGC:
                title = ResUtils.getString(context, "title_vnpt_mgc");
                break;
            case ONC:
                title = ResUtils.getString(context, "title_vnpt_onc");
                break;
            case BOA:
                title = ResUtils.getString(context, "title_boa");
                break;
            // GLOBE has no body of its own and falls through to the CODA case, so both show the
            // title_coda string.
            case GLOBE:
            case CODA:
                title = ResUtils.getString(context, "title_coda");
                break;
            case CHERRY:
                title = ResUtils.getString(context, "title_cherry");
                break;
            case UPAY:
                title = ResUtils.getString(context, "title_12call");
                break;
        }
        return title;
    }

    public static boolean isAvailable(Context context, int channelId) {
        // Google Play is judged only by the device check, whether or not a fragment is registered
        // for it.
        if (channelId == PayChannel.GOOGLE_PLAY) {
            return DeviceUtils.isGooglePlayAvailable(context);
        }
        // indexOfKey returns a negative index for an absent key, so every other channel counts as
        // available only once register has been called for its id.
        return fragmentClasses.indexOfKey(channelId) >= 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is channelId, name, icon, url, description, type, then the two nested
        // channels; readFromParcel must read in exactly this order, which differs from the field
        // declaration order.
        dest.writeInt(channelId);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(type);
        // Flag 0 is passed for the nested channels; writeParcelable records null as a marker that
        // readParcelable turns back into null.
        dest.writeParcelable(subChannel, 0);
        dest.writeParcelable(fallbackChannel, 0);
    }

    /**
     * Required by Parcelable under the name CREATOR so that Android can rebuild PayChannel objects
     * from a parcel.
     */
    public static final Parcelable.Creator<PayChannel> CREATOR = new Parcelable.Creator<PayChannel>() {
        @Override
        public PayChannel createFromParcel(Parcel source) {
            // Delegates to readFromParcel, which mirrors writeToParcel field for field.
            return readFromParcel(source);
        }

        public PayChannel readFromParcel(Parcel source) {
            // Built with the default constructor and then filled field by field; fields not in the
            // parcel keep their default values.
            PayChannel channel = new PayChannel();
            channel.channelId = source.readInt();
            channel.name = source.readString();
            channel.icon = source.readString();
            channel.url = source.readString();
            channel.description = source.readString();
            channel.type = source.readString();
            // The class loader of this anonymous Creator class is used to find the PayChannel
            // creator for the nested channels.
            channel.subChannel = source.readParcelable(getClass().getClassLoader());
            channel.fallbackChannel = source.readParcelable(getClass().getClassLoader());
            return channel;
        }

        @Override
        public PayChannel[] newArray(int size) {
            // Only allocates an empty array for the framework; the elements are filled in later.
            return createArray(size);
        }

        public PayChannel[] createArray(int size) {
            return new PayChannel[size];
        }
    };
}
