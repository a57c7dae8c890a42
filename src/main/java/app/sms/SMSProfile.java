/*
 * Holds one SIM profile as a fixed array of string slots, with slot 0 set to the profile id at
 * construction. Two slots act as keys into maps instead of holding values. Slot 14 names an
 * ApnProfile in apnProfiles, and slot 2 names the current ProductInfo in services. writeProperty
 * fills those maps from multi-value arrays, and readProperty pulls one field back out of the entry
 * the slot names. Every other slot is a plain string, read and written directly.
 */
package app.sms;

import com.solsatra.android2d.demounlocker.SMSUtils;

import java.util.HashMap;

/**
 * The maps are raw HashMaps, so readers cast each entry to ApnProfile or ProductInfo.
 */
public class SMSProfile {
   public HashMap apnProfiles;
   public HashMap services;
   /**
    * Sizes the properties array at construction and is the upper bound checked by every read and
    * write.
    */
   public static int PROFILE_MAX = 20;
   public String[] properties;

   public SMSProfile(String profileId) {
      this.properties = new String[PROFILE_MAX];
      this.apnProfiles = new HashMap();
      this.services = new HashMap();
      this.properties[0] = profileId;
   }

   /**
    * Looks up the service named in slot 2, giving null when no product was stored under that name.
    */
   public ProductInfo getCurrentService() {
      return (ProductInfo)this.services.get(this.properties[2]);
   }

   public String getProperty(int property) {
      return this.readProperty(property, 0);
   }

   /**
    * Indices at or above PROFILE_MAX are logged and give null instead of a value.
    */
   public String readProperty(int property, int part) {
      if(property >= PROFILE_MAX) {
         SMSUtils.log("SMSProfile: property " + property + " exceeds PROFILE_MAX");
         return null;
      } else {
         String value = "";
         // For slot 14, part n returns the (n+1)-th ApnProfile field, so part 7 yields eighth. An
         // unmatched part leaves the empty string. If no ApnProfile is stored under the key, apn
         // is null and the field access throws NullPointerException.
         if(property == 14) {
            ApnProfile apn = (ApnProfile)this.apnProfiles.get(this.properties[14]);
            if(part == 0) {
               value = apn.first;
            } else if(part == 1) {
               value = apn.second;
            } else if(part == 2) {
               value = apn.third;
            } else if(part == 3) {
               value = apn.fourth;
            } else if(part == 4) {
               value = apn.fifth;
            } else if(part == 5) {
               value = apn.sixth;
            } else if(part == 6) {
               value = apn.seventh;
            } else if(part == 8) {
               value = apn.ninth;
            } else if(part == 9) {
               value = apn.tenth;
            } else if(part == 10) {
               value = apn.eleventh;
            } else if(part == 11) {
               value = apn.twelfth;
            } else if(part == 12) {
               value = apn.thirteenth;
            } else if(part == 13) {
               value = apn.fourteenth;
            } else if(part == 7) {
               value = apn.eighth;
            }
         } else if(property == 2) {
            // For slot 2, only part 0 (displayName) and part 1 (mcc) can be read; countryCode and
            // mccList have no part here, and other parts return "".
            ProductInfo product = (ProductInfo)this.services.get(this.properties[2]);
            if(part == 0) {
               value = product.displayName;
            } else if(part == 1) {
               value = product.mcc;
            }
         } else {
            // Plain slots return the stored string, which is null if the slot was never written.
            String[] values = this.properties;
            if(property == 4) {
               value = values[property];
            } else {
               value = values[property];
            }
         }

         if(value != null) {
            // Replaces two C1 control characters with printable ones: U+0080 becomes the euro sign
            // and U+0092 a backtick. Null skips this and is returned as is.
            value = value.replace('\u0080', '€').replace('\u0092', '`');
         }

         return value;
      }
   }

   /**
    * A one-element array always takes writeProperty's plain branch, so even slots 14 and 2 get the
    * raw string and no map entry is created.
    */
   public void setProperty(int property, String value) {
      String[] values = new String[]{value};
      this.writeProperty(property, values);
   }

   /**
    * The array needs at least one element, since the single-value branch reads values[0].
    */
   public void writeProperty(int property, String[] values) {
      if(property >= PROFILE_MAX) {
         SMSUtils.log("SMSProfile: property " + property + " exceeds PROFILE_MAX");
      } else if(values.length > 1) {
         // values[0] is both the map key and the first field, and values[n] fills field n+1 when
         // present. For example, a length of 3 sets first, second and third and leaves the rest
         // null. A repeated key replaces the earlier ApnProfile.
         if(property == 14) {
            String key = values[0];
            String second = values[1];
            ApnProfile apn = new ApnProfile();
            apn.first = key;
            apn.second = second;
            if(values.length > 2) {
               apn.third = values[2];
            }

            if(values.length > 3) {
               apn.fourth = values[3];
            }

            if(values.length > 4) {
               apn.fifth = values[4];
            }

            if(values.length > 5) {
               apn.sixth = values[5];
            }

            if(values.length > 6) {
               apn.seventh = values[6];
            }

            if(values.length > 8) {
               apn.ninth = values[8];
            }

            if(values.length > 9) {
               apn.tenth = values[9];
            }

            if(values.length > 10) {
               apn.eleventh = values[10];
            }

            if(values.length > 11) {
               apn.twelfth = values[11];
            }

            if(values.length > 12) {
               apn.thirteenth = values[12];
            }

            if(values.length > 13) {
               apn.fourteenth = values[13];
            }

            if(values.length > 7) {
               apn.eighth = values[7];
            }

            this.apnProfiles.put(key, apn);
            this.properties[14] = key;
         } else if(property == 2) {
            // This branch reads values[4], so it needs at least five values; values[3] is never
            // used.
            String displayName = values[0];
            String mcc = values[1];
            String countryCode = values[2];
            String mccList = values[4];
            ProductInfo product = new ProductInfo();
            product.displayName = displayName;
            product.mcc = mcc;
            product.countryCode = countryCode;
            product.mccList = mccList;
            this.services.put(displayName, product);
            // Only the first product stored becomes current; later ones are added to services but
            // slot 2 keeps pointing at the first.
            if(this.properties[2] == null) {
               this.properties[2] = displayName;
            }
         }
      } else {
         this.properties[property] = values[0];
      }
   }
}
