/*
 * Rebuilds objects of thirty different types from an Android Parcel and allocates arrays of those
 * types, with the type chosen by the integer given to the constructor. It also holds a static
 * writer that lays out a GetServiceRequest as numbered fields, which the id-27 branch of
 * createFromParcel reads back. Sixteen branches read a bounded block: they get an end position,
 * loop reading an int header whose low 16 bits name a field, hand each field to a TuplesKt reader,
 * and call ensureAtEnd before building the object. The other branches read values in a fixed order
 * or pass the whole parcel to the target type's own constructor. The stored id is the only state,
 * and createFromParcel and newArray must map each id to the same type.
 */
package com.google.android.gms.appset;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat$QueueItem;
import android.support.v4.media.session.MediaSessionCompat$ResultReceiverWrapper;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.ParcelableVolumeInfo;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.common.internal.zzj;

import io.sentry.TraceContext$1;
import io.sentry.vendor.Base64$Coder;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.TuplesKt;

// Creator shared by several parcelable classes; the class id picks which one is built.
public final class zzb implements Parcelable.Creator {
    /**
     * Set once in the constructor and read by both createFromParcel and newArray. Ids 0 to 28 have
     * their own branches. Every other value, negative ones included, falls to the default
     * branches, which build Feature objects. Changing what an id means in one switch but not the
     * other would make newArray allocate arrays of a different element type than createFromParcel
     * returns.
     */
    public final int $r8$classId;

    /**
     * No range check is done here, so an out-of-range id quietly selects the Feature branches.
     */
    public zzb(int classId) {
        this.$r8$classId = classId;
    }

    // Writes a GetServiceRequest as a sequence of numbered fields.
    public static void zza(GetServiceRequest getServiceRequest, Parcel parcel, int flags) {
        // The position returned here is handed back to zzb as the very last step. This brackets
        // every field written below into one block, so a field written after that closing call
        // would sit outside it.
        int start = TraceContext$1.zza(parcel, 20293);
        int intField1 = getServiceRequest.zzc_2;
        // Each int field is written as a call naming the field number and width 4, followed by the
        // raw int. The id-27 branch of createFromParcel reads fields 1, 2, 3 and 13 back with
        // TuplesKt.readInt, so a field number changed here must be changed there too.
        TraceContext$1.zzc(parcel, 1, 4);
        parcel.writeInt(intField1);
        int intField2 = getServiceRequest.zzd;
        TraceContext$1.zzc(parcel, 2, 4);
        parcel.writeInt(intField2);
        int intField3 = getServiceRequest.zze;
        TraceContext$1.zzc(parcel, 3, 4);
        parcel.writeInt(intField3);
        // Field 4 is read back with createString in the id-27 branch.
        TraceContext$1.writeString(parcel, 4, getServiceRequest.zzf);
        IBinder binder = getServiceRequest.zzg;
        // Field 5 is left out entirely when the binder is null, and the reader then keeps its null
        // default. When present, the binder write is wrapped in its own zza/zzb pair. The reader
        // reads the size, reads one strong binder and then jumps to start plus size.
        if (binder != null) {
            int binderStart = TraceContext$1.zza(parcel, 5);
            parcel.writeStrongBinder(binder);
            TraceContext$1.zzb(parcel, binderStart);
        }
        // Fields 6, 10 and 11 are arrays. The reader rebuilds them with createTypedArray, using
        // Scope.CREATOR for field 6 and Feature.CREATOR for fields 10 and 11, and flags is passed
        // on to the element writes. Field 9 is never written, and the reader has no branch for it.
        TraceContext$1.writeTypedArray(parcel, 6, getServiceRequest.zzh, flags);
        // Field 7 is a Bundle and field 8 a parcelable that the reader decodes with
        // Account.CREATOR.
        TraceContext$1.writeBundle(parcel, 7, getServiceRequest.zzi);
        TraceContext$1.writeParcelable(parcel, 8, getServiceRequest.zzj, flags);
        TraceContext$1.writeTypedArray(parcel, 10, getServiceRequest.zzk, flags);
        TraceContext$1.writeTypedArray(parcel, 11, getServiceRequest.zzl, flags);
        boolean booleanField12 = getServiceRequest.zzm;
        TraceContext$1.zzc(parcel, 12, 4);
        // Booleans travel as ints under width 4, true as 1 and false as 0, and the reader turns
        // them back with readBoolean. Fields 12 and 14 both follow this rule.
        parcel.writeInt(booleanField12 ? 1 : 0);
        int intField13 = getServiceRequest.zzn;
        TraceContext$1.zzc(parcel, 13, 4);
        parcel.writeInt(intField13);
        boolean booleanField14 = getServiceRequest.zzo;
        TraceContext$1.zzc(parcel, 14, 4);
        parcel.writeInt(booleanField14 ? 1 : 0);
        TraceContext$1.writeString(parcel, 15, getServiceRequest.zzp);
        // The reader dispatches on each field number, so field order inside the block is free, but
        // every field must be written before this closing call.
        TraceContext$1.zzb(parcel, start);
    }

    /**
     * Returns an instance of the type picked by the stored id. The id-2 branch returns null when
     * the framework creator yields null. The header-loop branches accept fields in any order, and
     * a repeated field number overwrites the earlier value. The fixed-order branches depend on the
     * writer's exact sequence.
     */
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        switch (this.$r8$classId) {
            case 0: {
                // The returned value is the position where this object's fields end, and the loop
                // stops once dataPosition reaches it. Each field branch must move the position
                // past its field, or the loop would never finish.
                int end = TuplesKt.validateObjectHeader(parcel);
                String first = null;
                String second = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Casting to char keeps only the low 16 bits of the header as the field
                    // number, so a header of 0x00040002 selects field 2. The full header is still
                    // passed to the helper. In these switches break and continue have the same
                    // effect, since both lead back to the while test.
                    switch ((char) header) {
                        case 1:
                            first = TuplesKt.createString(parcel, header);
                            continue;
                        case 2:
                            second = TuplesKt.createString(parcel, header);
                            break;
                        default:
                            // Unrecognised field numbers go to skipUnknownField instead of
                            // stopping the loop. Fields that never appear keep the null defaults
                            // set above.
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                // Runs with the same end after the loop and before the constructor, so the object
                // is built only after every field has been handled.
                TuplesKt.ensureAtEnd(parcel, end);
                return new zza(first, second);
            }
            // Ids 1, 3, 5, 9, 10, 11 and 13 pass the whole parcel to the target type's own
            // constructor, so the byte layout is decided there and not in this class.
            case 1:
                return new MediaBrowserCompat$MediaItem(parcel);
            case 2: {
                // The id-2 branch reads a framework MediaDescription with its own CREATOR, then
                // assembles the compat object from its getters.
                Object descriptionObj = MediaDescription.CREATOR.createFromParcel(parcel);
                if (descriptionObj == null) {
                    return null;
                }
                MediaDescription mediaDescription = (MediaDescription) descriptionObj;
                String mediaId = mediaDescription.getMediaId();
                CharSequence title = mediaDescription.getTitle();
                CharSequence subtitle = mediaDescription.getSubtitle();
                CharSequence description = mediaDescription.getDescription();
                Bitmap iconBitmap = mediaDescription.getIconBitmap();
                Uri iconUri = mediaDescription.getIconUri();
                Bundle extras = mediaDescription.getExtras();
                Uri uri = null;
                if (extras != null) {
                    // The class loader is set before getParcelable so the bundle can resolve the
                    // stored Uri. This only runs when extras exist, so a Uri found here means
                    // extras is non-null in the next block.
                    extras.setClassLoader(Base64$Coder.class.getClassLoader());
                    uri = (Uri) extras.getParcelable("android.support.v4.media.description.MEDIA_URI");
                }
                if (uri != null) {
                    // A bundle of exactly two entries, one being the null-bundle flag, held
                    // nothing but the packed Uri and the flag, so extras becomes null. Otherwise
                    // both keys are removed and the other entries are kept. Example: {MEDIA_URI,
                    // NULL_BUNDLE_FLAG} gives null extras, while {MEDIA_URI, one custom key}
                    // leaves a bundle with just the custom key.
                    if (!extras.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") || extras.size() != 2) {
                        extras.remove("android.support.v4.media.description.MEDIA_URI");
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG");
                    } else {
                        extras = null;
                    }
                }
                // When the extras carried no Uri, the description's own media Uri is used instead,
                // and that may also be null.
                if (uri == null) {
                    uri = mediaDescription.getMediaUri();
                }
                MediaDescriptionCompat mediaDescriptionCompat = new MediaDescriptionCompat(mediaId, title, subtitle, description, iconBitmap, iconUri, extras, uri);
                // The original framework object is kept on the compat object next to the copied
                // values.
                mediaDescriptionCompat.mDescriptionObj = descriptionObj;
                return mediaDescriptionCompat;
            }
            case 3:
                return new MediaMetadataCompat(parcel);
            case 4:
                // Reads an int and then a float with no header, so the writer must emit exactly
                // this sequence.
                return new RatingCompat(parcel.readInt(), parcel.readFloat());
            case 5:
                return new MediaSessionCompat$QueueItem(parcel);
            case 6: {
                MediaSessionCompat$ResultReceiverWrapper wrapper = new MediaSessionCompat$ResultReceiverWrapper();
                // The framework ResultReceiver is decoded by its own CREATOR and stored in a new
                // wrapper.
                wrapper.mResultReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
                return wrapper;
            }
            case 7: {
                // Reads with a null class loader and hands whatever parcelable comes back to the
                // Token constructor.
                Parcelable tokenObject = parcel.readParcelable(null);
                return new MediaSessionCompat$Token(tokenObject);
            }
            case 8: {
                ParcelableVolumeInfo parcelableVolumeInfo = new ParcelableVolumeInfo();
                // Five ints are read in a fixed order, volumeType through audioStream, with no
                // headers. Swapping any two reads would mix up the values.
                parcelableVolumeInfo.volumeType = parcel.readInt();
                parcelableVolumeInfo.controlType = parcel.readInt();
                parcelableVolumeInfo.maxVolume = parcel.readInt();
                parcelableVolumeInfo.currentVolume = parcel.readInt();
                parcelableVolumeInfo.audioStream = parcel.readInt();
                return parcelableVolumeInfo;
            }
            case 9:
                return new PlaybackStateCompat(parcel);
            case 10:
                return new android.support.v4.os.ResultReceiver(parcel);
            case 11:
                return new ActivityResult(parcel);
            case 12: {
                // The parcel itself must be non-null. The IntentSender read next goes through
                // ResultKt.checkNotNull$1 before its cast. The Intent is cast as it is, so it may
                // be null.
                ResultKt.checkNotNullParameter(parcel, "inParcel");
                Parcelable senderParcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
                ResultKt.checkNotNull$1(senderParcelable);
                IntentSender intentSender = (IntentSender) senderParcelable;
                Parcelable intentParcelable = parcel.readParcelable(Intent.class.getClassLoader());
                // The two trailing ints are read in writer order and become the third and fourth
                // constructor arguments.
                int firstValue = parcel.readInt();
                int secondValue = parcel.readInt();
                return new IntentSenderRequest(intentSender, (Intent) intentParcelable, firstValue, secondValue);
            }
            case 13:
                return new ParcelImpl(parcel);
            case 14: {
                // Field 1 is a string and field 2 an int; they stay null and 0 if missing.
                int end = TuplesKt.validateObjectHeader(parcel);
                String text = null;
                int value = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            text = TuplesKt.createString(parcel, header);
                            continue;
                        case 2:
                            value = TuplesKt.readInt(parcel, header);
                            break;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                return new zzc(text, value);
            }
            case 15: {
                int end = TuplesKt.validateObjectHeader(parcel);
                // Every field starts at 0, 0L or null. Field numbers 1 to 12 map onto the
                // constructor arguments in the same order.
                int intField1 = 0;
                long longField8 = 0;
                String stringField2 = null;
                String stringField3 = null;
                String stringField4 = null;
                String stringField5 = null;
                Uri uri = null;
                String stringField7 = null;
                String stringField9 = null;
                ArrayList scopes = null;
                String stringField11 = null;
                String stringField12 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            stringField2 = TuplesKt.createString(parcel, header);
                            continue;
                        case 3:
                            stringField3 = TuplesKt.createString(parcel, header);
                            continue;
                        case 4:
                            stringField4 = TuplesKt.createString(parcel, header);
                            continue;
                        case 5:
                            stringField5 = TuplesKt.createString(parcel, header);
                            continue;
                        case 6:
                            uri = (Uri) TuplesKt.createParcelable(parcel, header, Uri.CREATOR);
                            continue;
                        case 7:
                            stringField7 = TuplesKt.createString(parcel, header);
                            continue;
                        case 8:
                            // zzb gets the header and 8, matching the eight bytes readLong
                            // consumes next.
                            TuplesKt.zzb(parcel, header, 8);
                            longField8 = parcel.readLong();
                            continue;
                        case 9:
                            stringField9 = TuplesKt.createString(parcel, header);
                            continue;
                        case 10:
                            Parcelable.Creator<Scope> creator = Scope.CREATOR;
                            // A size-prefixed list: readSize gives the payload length and the
                            // start position is saved. A length of 0 yields a null list. Otherwise
                            // the list is built and the position is set to start plus size, so the
                            // loop resumes right after the field however much createTypedArrayList
                            // consumed. Example: size 24 starting at position 100 leaves the
                            // position at 124.
                            int size = TuplesKt.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                scopes = null;
                            } else {
                                scopes = parcel.createTypedArrayList(creator);
                                parcel.setDataPosition(start + size);
                            }
                            continue;
                        case 11:
                            stringField11 = TuplesKt.createString(parcel, header);
                            continue;
                        case 12:
                            stringField12 = TuplesKt.createString(parcel, header);
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                return new GoogleSignInAccount(intField1, stringField2, stringField3, stringField4, stringField5, uri, stringField7, longField8, stringField9, scopes, stringField11, stringField12);
            }
            case 16: {
                int end = TuplesKt.validateObjectHeader(parcel);
                Intent intent = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    // Masking with 65535 is the same low-16-bit field test that the other branches
                    // get from the char cast. Only field 1, an Intent, is kept.
                    if ((header & 65535) != 1) {
                        TuplesKt.skipUnknownField(parcel, header);
                    } else {
                        intent = (Intent) TuplesKt.createParcelable(parcel, header, Intent.CREATOR);
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                return new CloudMessage(intent);
            }
            case 17:
                // Reads a bare strong binder with no header or end marker.
                return new com.google.android.gms.cloudmessaging.zze(parcel.readStrongBinder());
            case 18: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                String stringField2 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            stringField2 = TuplesKt.createString(parcel, header);
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // Field 1 and field 2 map directly onto the two constructor arguments.
                return new Scope(intField1, stringField2);
            }
            case 19: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1000 = 0;
                int intField1 = 0;
                String stringField2 = null;
                PendingIntent pendingIntent = null;
                ConnectionResult connectionResult = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            stringField2 = TuplesKt.createString(parcel, header);
                            continue;
                        case 3:
                            pendingIntent = (PendingIntent) TuplesKt.createParcelable(parcel, header, PendingIntent.CREATOR);
                            continue;
                        case 4:
                            connectionResult = (ConnectionResult) TuplesKt.createParcelable(parcel, header, ConnectionResult.CREATOR);
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                        // Field 1000 still fits in the 16-bit field number. It is passed to the
                        // Status constructor first, ahead of field 1. Its place after default in
                        // the switch does not change which case matches.
                        case 1000:
                            intField1000 = TuplesKt.readInt(parcel, header);
                            break;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                return new Status(intField1000, intField1, stringField2, pendingIntent, connectionResult);
            }
            case 20: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                ArrayList invocations = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            Parcelable.Creator<MethodInvocation> creator = MethodInvocation.CREATOR;
                            // Same size-prefixed pattern as the scope list: length 0 gives null,
                            // otherwise the MethodInvocation list is read and the position is
                            // forced to start plus size.
                            int size = TuplesKt.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                invocations = null;
                            } else {
                                invocations = parcel.createTypedArrayList(creator);
                                parcel.setDataPosition(start + size);
                            }
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                return new TelemetryData(intField1, invocations);
            }
            case 21: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;
                int intField3 = 0;
                long longField4 = 0;
                long longField5 = 0;
                String stringField6 = null;
                String stringField7 = null;
                int intField8 = 0;
                // Field 9 starts at -1, not 0, so a missing field 9 reaches the constructor as -1.
                // The other ints and both longs start at 0.
                int intField9 = -1;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            break;
                        case 2:
                            intField2 = TuplesKt.readInt(parcel, header);
                            break;
                        case 3:
                            intField3 = TuplesKt.readInt(parcel, header);
                            break;
                        case 4:
                            TuplesKt.zzb(parcel, header, 8);
                            longField4 = parcel.readLong();
                            break;
                        case 5:
                            TuplesKt.zzb(parcel, header, 8);
                            longField5 = parcel.readLong();
                            break;
                        case 6:
                            stringField6 = TuplesKt.createString(parcel, header);
                            break;
                        case 7:
                            stringField7 = TuplesKt.createString(parcel, header);
                            break;
                        // '\b' and '\t' are the char values 8 and 9, so these two cases are fields
                        // 8 and 9.
                        case '\b':
                            intField8 = TuplesKt.readInt(parcel, header);
                            break;
                        case '\t':
                            intField9 = TuplesKt.readInt(parcel, header);
                            break;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            break;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                return new MethodInvocation(intField1, intField2, intField3, longField4, longField5, stringField6, stringField7, intField8, intField9);
            }
            case 22: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField3 = 0;
                Account account = null;
                GoogleSignInAccount googleSignInAccount = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            account = (Account) TuplesKt.createParcelable(parcel, header, Account.CREATOR);
                            continue;
                        case 3:
                            intField3 = TuplesKt.readInt(parcel, header);
                            break;
                        case 4:
                            googleSignInAccount = (GoogleSignInAccount) TuplesKt.createParcelable(parcel, header, GoogleSignInAccount.CREATOR);
                            break;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // Constructor arguments follow field order 1 to 4: an int, the Account, an int,
                // then the sign-in account.
                return new zat(intField1, account, intField3, googleSignInAccount);
            }
            case 23: {
                int end = TuplesKt.validateObjectHeader(parcel);
                IBinder binder = null;
                ConnectionResult connectionResult = null;
                boolean booleanField4 = false;
                int intField1 = 0;
                boolean booleanField5 = false;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            // A binder field uses the size-prefixed form: length 0 gives null,
                            // otherwise one strong binder is read and the position is reset to
                            // start plus size.
                            int size = TuplesKt.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                binder = null;
                            } else {
                                binder = parcel.readStrongBinder();
                                parcel.setDataPosition(start + size);
                            }
                            continue;
                        case 3:
                            connectionResult = (ConnectionResult) TuplesKt.createParcelable(parcel, header, ConnectionResult.CREATOR);
                            continue;
                        case 4:
                            booleanField4 = TuplesKt.readBoolean(parcel, header);
                            continue;
                        case 5:
                            booleanField5 = TuplesKt.readBoolean(parcel, header);
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // The constructor takes field 1, the binder, the connection result, then the
                // booleans from fields 4 and 5, which default to false.
                return new zav(intField1, binder, connectionResult, booleanField4, booleanField5);
            }
            case 24: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                boolean booleanField2 = false;
                boolean booleanField3 = false;
                int intField4 = 0;
                int intField5 = 0;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            break;
                        case 2:
                            booleanField2 = TuplesKt.readBoolean(parcel, header);
                            break;
                        case 3:
                            booleanField3 = TuplesKt.readBoolean(parcel, header);
                            break;
                        case 4:
                            intField4 = TuplesKt.readInt(parcel, header);
                            break;
                        case 5:
                            intField5 = TuplesKt.readInt(parcel, header);
                            break;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            break;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // Fields 1 to 5 map in order onto the constructor; booleans default to false and
                // ints to 0.
                return new RootTelemetryConfiguration(intField1, booleanField2, booleanField3, intField4, intField5);
            }
            case 25: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField3 = 0;
                Feature[] features = null;
                Bundle bundle = null;
                ConnectionTelemetryConfiguration connectionTelemetryConfiguration = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            bundle = TuplesKt.createBundle(parcel, header);
                            continue;
                        case 2:
                            features = (Feature[]) TuplesKt.createTypedArray(parcel, header, Feature.CREATOR);
                            continue;
                        case 3:
                            intField3 = TuplesKt.readInt(parcel, header);
                            break;
                        case 4:
                            connectionTelemetryConfiguration = (ConnectionTelemetryConfiguration) TuplesKt.createParcelable(parcel, header, ConnectionTelemetryConfiguration.CREATOR);
                            break;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // The object is made with the no-argument constructor and its four fields are
                // assigned afterwards, taking fields 1 to 4 or null and 0 when they are absent.
                zzj instance = new zzj();
                instance.zza = bundle;
                instance.zzb = features;
                instance.zzc = intField3;
                instance.zzd = connectionTelemetryConfiguration;
                return instance;
            }
            case 26: {
                int end = TuplesKt.validateObjectHeader(parcel);
                RootTelemetryConfiguration rootTelemetryConfiguration = null;
                boolean booleanField2 = false;
                int[] intArrayField4 = null;
                boolean booleanField3 = false;
                int intField5 = 0;
                int[] intArrayField6 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            rootTelemetryConfiguration = (RootTelemetryConfiguration) TuplesKt.createParcelable(parcel, header, RootTelemetryConfiguration.CREATOR);
                            continue;
                        case 2:
                            booleanField2 = TuplesKt.readBoolean(parcel, header);
                            continue;
                        case 3:
                            booleanField3 = TuplesKt.readBoolean(parcel, header);
                            continue;
                        case 4: {
                            // Int arrays get the same length check: 0 gives null, otherwise
                            // createIntArray reads the array and the position is set to start plus
                            // size. Field 6 below repeats this.
                            int size = TuplesKt.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                intArrayField4 = null;
                            } else {
                                intArrayField4 = parcel.createIntArray();
                                parcel.setDataPosition(start + size);
                            }
                            continue;
                        }
                        case 5:
                            intField5 = TuplesKt.readInt(parcel, header);
                            break;
                        case 6: {
                            int size = TuplesKt.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                intArrayField6 = null;
                            } else {
                                intArrayField6 = parcel.createIntArray();
                                parcel.setDataPosition(start + size);
                            }
                            continue;
                        }
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // Arguments follow field numbers 1 to 6.
                return new ConnectionTelemetryConfiguration(rootTelemetryConfiguration, booleanField2, booleanField3, intArrayField4, intField5, intArrayField6);
            }
            case 27: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                String stringField4 = null;
                int intField2 = 0;
                int intField3 = 0;
                boolean booleanField12 = false;
                int intField13 = 0;
                boolean booleanField14 = false;
                String stringField15 = null;
                IBinder binder = null;
                Account account = null;
                // Unlike the other branches, this one starts from non-null defaults: an empty
                // Bundle, the Scope array in GetServiceRequest.zza, and the Feature array in
                // GetServiceRequest.zzb_2, which fields 10 and 11 both start from. A request
                // without those fields therefore gets these arrays rather than null.
                Bundle bundle = new Bundle();
                Scope[] scopes = GetServiceRequest.zza;
                Feature[] featuresField10 = GetServiceRequest.zzb_2;
                Feature[] featuresField11 = featuresField10;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            intField2 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 3:
                            intField3 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 4:
                            stringField4 = TuplesKt.createString(parcel, header);
                            continue;
                        case 5:
                            int size = TuplesKt.readSize(parcel, header);
                            int start = parcel.dataPosition();
                            if (size == 0) {
                                binder = null;
                            } else {
                                binder = parcel.readStrongBinder();
                                parcel.setDataPosition(start + size);
                            }
                            continue;
                        case 6:
                            scopes = (Scope[]) TuplesKt.createTypedArray(parcel, header, Scope.CREATOR);
                            continue;
                        case 7:
                            bundle = TuplesKt.createBundle(parcel, header);
                            continue;
                        // '\b', '\n', '\f' and '\r' are the char values 8, 10, 12 and 13, matching
                        // the field numbers the static writer uses.
                        case '\b':
                            account = (Account) TuplesKt.createParcelable(parcel, header, Account.CREATOR);
                            continue;
                        case '\n':
                            featuresField10 = (Feature[]) TuplesKt.createTypedArray(parcel, header, Feature.CREATOR);
                            continue;
                        case 11:
                            featuresField11 = (Feature[]) TuplesKt.createTypedArray(parcel, header, Feature.CREATOR);
                            continue;
                        case '\f':
                            booleanField12 = TuplesKt.readBoolean(parcel, header);
                            continue;
                        case '\r':
                            intField13 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 14:
                            booleanField14 = TuplesKt.readBoolean(parcel, header);
                            continue;
                        case 15:
                            stringField15 = TuplesKt.createString(parcel, header);
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // Arguments follow field numbers 1 to 15 with 9 absent, mirroring the static
                // writer above.
                return new GetServiceRequest(intField1, intField2, intField3, stringField4, binder, scopes, bundle, account, featuresField10, featuresField11, booleanField12, intField13, booleanField14, stringField15);
            }
            case 28: {
                int end = TuplesKt.validateObjectHeader(parcel);
                int intField1 = 0;
                int intField2 = 0;
                PendingIntent pendingIntent = null;
                String stringField4 = null;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            intField1 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 2:
                            intField2 = TuplesKt.readInt(parcel, header);
                            continue;
                        case 3:
                            pendingIntent = (PendingIntent) TuplesKt.createParcelable(parcel, header, PendingIntent.CREATOR);
                            continue;
                        case 4:
                            stringField4 = TuplesKt.createString(parcel, header);
                            continue;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // Arguments follow field order 1 to 4.
                return new ConnectionResult(intField1, intField2, pendingIntent, stringField4);
            }
            // Reached for any id outside 0 to 28, negative ones included, and builds a Feature.
            default: {
                int end = TuplesKt.validateObjectHeader(parcel);
                String stringField1 = null;
                int intField2 = 0;
                // Field 3 defaults to -1 when missing, while field 2 defaults to 0.
                long longField3 = -1;
                while (parcel.dataPosition() < end) {
                    int header = parcel.readInt();
                    switch ((char) header) {
                        case 1:
                            stringField1 = TuplesKt.createString(parcel, header);
                            continue;
                        case 2:
                            intField2 = TuplesKt.readInt(parcel, header);
                            break;
                        case 3:
                            TuplesKt.zzb(parcel, header, 8);
                            longField3 = parcel.readLong();
                            break;
                        default:
                            TuplesKt.skipUnknownField(parcel, header);
                            continue;
                    }
                }
                TuplesKt.ensureAtEnd(parcel, end);
                // The constructor takes field 2 first, then fields 1 and 3, so the argument order
                // differs from the field numbers.
                return new Feature(intField2, stringField1, longField3);
            }
        }
    }

    /**
     * Allocates an array of the same element type that createFromParcel builds for the stored id,
     * with every element null. Each case must stay paired with the matching createFromParcel
     * branch, so adding a type means adding it to both switches.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.$r8$classId) {
            case 0:
                return new zza[size];
            case 1:
                return new MediaBrowserCompat$MediaItem[size];
            case 2:
                return new MediaDescriptionCompat[size];
            case 3:
                return new MediaMetadataCompat[size];
            case 4:
                return new RatingCompat[size];
            case 5:
                return new MediaSessionCompat$QueueItem[size];
            case 6:
                return new MediaSessionCompat$ResultReceiverWrapper[size];
            case 7:
                return new MediaSessionCompat$Token[size];
            case 8:
                return new ParcelableVolumeInfo[size];
            case 9:
                return new PlaybackStateCompat[size];
            case 10:
                return new android.support.v4.os.ResultReceiver[size];
            case 11:
                return new ActivityResult[size];
            case 12:
                return new IntentSenderRequest[size];
            case 13:
                return new ParcelImpl[size];
            case 14:
                return new zzc[size];
            case 15:
                return new GoogleSignInAccount[size];
            case 16:
                return new CloudMessage[size];
            case 17:
                return new com.google.android.gms.cloudmessaging.zze[size];
            case 18:
                return new Scope[size];
            case 19:
                return new Status[size];
            case 20:
                return new TelemetryData[size];
            case 21:
                return new MethodInvocation[size];
            case 22:
                return new zat[size];
            case 23:
                return new zav[size];
            case 24:
                return new RootTelemetryConfiguration[size];
            case 25:
                return new zzj[size];
            case 26:
                return new ConnectionTelemetryConfiguration[size];
            case 27:
                return new GetServiceRequest[size];
            case 28:
                return new ConnectionResult[size];
            // Any id outside 0 to 28 allocates a Feature array, matching the default branch of
            // createFromParcel.
            default:
                return new Feature[size];
        }
    }
}
