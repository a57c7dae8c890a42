// Stand-in for Google Play services' Drive MetadataBundle: a parcelable Bundle of named metadata fields.
package com.google.android.gms.drive.metadata.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.drive.bundle.BundleField;

public final class MetadataBundle implements Parcelable {
    /** Fields known by name, so a bundle read back from a parcel finds its field objects. */
    private static final Map<String, BundleField<?>> FIELDS = new HashMap<>();

    private final Bundle bundle;

    private MetadataBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public static <T> MetadataBundle zza(BundleField<T> field, T value) {
        synchronized (FIELDS) {
            FIELDS.put(field.getName(), field);
        }
        MetadataBundle metadata = new MetadataBundle(new Bundle());
        field.toBundle(value, metadata.bundle);
        return metadata;
    }

    public <T> T p0(BundleField<T> field) {
        return field.fromBundle(bundle);
    }

    public Set<BundleField<?>> getFields() {
        Set<BundleField<?>> fields = new HashSet<>();
        synchronized (FIELDS) {
            for (String key : bundle.keySet()) {
                BundleField<?> field = FIELDS.get(key);
                // A key in a parcel-read bundle that zza never registered in this process makes
                // this throw, whereas the library's MetadataBundle drops unknown keys when it is
                // built.
                if (field == null) throw new IllegalStateException("Unknown field: " + key);
                fields.add(field);
            }
        }
        return fields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, 1);
        SafeParcelWriter.writeParcelable(out, 2, bundle, flags, false);
        SafeParcelWriter.finishObjectHeader(out, start);
    }

    public static final Parcelable.Creator<MetadataBundle> CREATOR = new Parcelable.Creator<MetadataBundle>() {
        @Override
        public MetadataBundle createFromParcel(Parcel in) {
            int end = SafeParcelReader.validateObjectHeader(in);
            Bundle bundle = null;
            while (in.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(in);
                if (SafeParcelReader.getFieldId(header) == 2) {
                    bundle = SafeParcelReader.createParcelable(in, header, Bundle.CREATOR);
                } else {
                    SafeParcelReader.skipUnknownField(in, header);
                }
            }
            SafeParcelReader.ensureAtEnd(in, end);
            if (bundle != null) bundle.setClassLoader(MetadataBundle.class.getClassLoader());
            return new MetadataBundle(bundle);
        }

        @Override
        public MetadataBundle[] newArray(int size) {
            return new MetadataBundle[size];
        }
    };
}
