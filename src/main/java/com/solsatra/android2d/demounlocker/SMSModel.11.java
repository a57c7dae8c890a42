/*
 * Builds and refreshes the SMS purchase screens of the demo-unlock flow: modal popups for the buy
 * confirmation, the failed send and the send in progress, the row of carrier buttons, and the cost
 * warning and price label on the get-the-game button. Most state lives in static fields shared
 * across the flow, such as cachedProfileText for highlighting, carrierProfiles and the
 * buyDialogShowing flag that the popup key listeners toggle. Carrier buttons all go to
 * carrierClickListener and carry their SMSProfile as a tag; the "Other operators" button is known
 * by id 333. updateCostWarning needs a current profile on the current SIM slot and falls back to
 * selectOperator when there is none.
 */
package com.solsatra.android2d.demounlocker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.log.TextHelper;
import app.sms.ProductInfo;
import app.sms.SMSProfile;
import app.sms.SmsSession;
import app.text.span.HighlightSpan;

import com.solsatra.android.GloftLBPH.DemoUnlockReceiver;
import com.solsatra.android.GloftLBPH.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SMSModel
{
	/**
	 * Carrier name whose button is drawn highlighted in fixCarrierButtons, compared ignoring case;
	 * calling fixCarrierButtons with isSelectedCarrier true clears it.
	 */
	public static String cachedProfileText = "";
	public static boolean featureFlag;
	public static String pendingText = "";
	public static String statusText = "";
	public static boolean initFlag;
	public static boolean loadFlag;
	public static SMSProfileManager profileManager;
	public static SMSLocaleManager localeManager;
	public static int currentIndex = -1;
	public static int previousIndex = -1;
	public static boolean pendingFlag;
	public static String operatorText;
	public static String priceText;
	public static int stateCode;
	/**
	 * Keyed by SIM slot index as text; the failure popup runs each key through Integer.parseInt,
	 * so keys must be numeric.
	 */
	public static HashMap<String, SmsSession> simProfilesMap;
	/**
	 * Filled once by fixCarrierButtons from the current slot's profiles that match the product,
	 * then reused while non-null, so a later call with another product gets the first list.
	 */
	public static ArrayList<SMSProfile> carrierProfiles;
	public static boolean readyFlag = false;
	/**
	 * Raised when a popup opens; on the confirm and failure popups the first key event only lowers
	 * it, and a later key event dismisses the dialog.
	 */
	public static boolean buyDialogShowing = false;
	public static boolean codeEntryMode = false;
	/**
	 * Makes fixCarrierButtons take carrier names from getCarrierList and makes updateCostWarning
	 * show standard against promo prices.
	 */
	public static boolean actionProfilesEnabled = false;
	public static boolean isPromoState = false;
	public static boolean blueDesignEnabled = false;
	public static boolean shownFlag = false;
	public static boolean sendingFlag = false;
	public static boolean sentFlag = false;
	public static boolean confirmFlag = false;
	public static int counter = 0;
	public boolean requestFocusToView = true;
	/**
	 * Only one popup is kept at a time; showPopup replaces it.
	 */
	public Dialog dialog = null;

	public final void showPopup(int layoutId)
	{
		// Dismissing the old dialog first keeps a single popup on screen instead of stacking them.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(Start.instance);
		buyDialogShowing = true;
		/* No dialog title */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.setTitle(null);
		// With cancel turned off, back and outside touches do not close the dialog by themselves;
		// the key listeners and buttons below handle closing.
		dialog.setCancelable(false);

		switch (layoutId) {
		case R.layout.layout_confirm_popup_proposal:

			SMSGLOT3.isCheckingVistedScreen(R.layout.layout_sms_buy_menu);

			// Colour 0 is fully transparent, so only the layout's own background shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

			/* Later button */
			Button btnEditCancel = (Button) dialog.findViewById(R.id.button_popup_confirm_later);
			btnEditCancel.setOnClickListener(clickListener);
			/* Buy Now */
			Button btnEditBuyNow = (Button) dialog.findViewById(R.id.button_popup_confirm_buy);
			// When property 15 of the current profile equals "14", the buy button gets the confirm
			// wording in place of the layout's default.
			if (getCurrentProfileProperty(15).equals("14")) {
				btnEditBuyNow.setText(R.string.MENUITEM_BUY_NOW_CONFIRM);
			}
			btnEditBuyNow.setOnClickListener(clickListener);

			/** Set text - Buy Full Version */
			String menuitemBuyFullVersion = getUnlockBuyText();

			/** Text  */
			TextView txtEditBuyFullVersion = (TextView) dialog.findViewById(R.id.txt_popup_confirm);
			// The buy text is HTML, so its tags render as formatting.
			txtEditBuyFullVersion.setText(Html.fromHtml(menuitemBuyFullVersion));
			
			/* Add OnKeyListener to dialog */
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyEvent)
				{
					// Because buyDialogShowing was raised on opening, the first key event only
					// lowers it and the next one dismisses; returning false leaves the event
					// unconsumed. comeBackFullGame runs after dismissal only while a wrapper
					// launch is pending.
					if (!buyDialogShowing) {
						/* Dismiss Dialog */
						arg0.dismiss();

						/* Check is Wapper Sms pending */
						if (SMS.wrapperLaunchPending) {
							comeBackFullGame();
						}
					} else {
						buyDialogShowing = false;
					}
					return false;
				}
			});
			break;

		case R.layout.layout_popup_sent_failed:

			/* Cancel button */
			Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel_popup);

			/* Try again button */
			Button btnTryAgain = (Button) dialog.findViewById(R.id.button_sms_try_again);

			/* Change billing method button */
			Button btnChangeBilling = (Button) dialog.findViewById(R.id.button_sms_change_billing);
			
			/* Send SMS Failed text */
			TextView txtSendFailed = (TextView) dialog.findViewById(R.id.txt_popup_send_failed);

			String front_string_n = Start.instance.getString(R.string.MAINTEXT_SMS_FAILED);

			// Without SMS permission the message says sending is denied rather than that it
			// failed.
			if (!DemoUnlock.hasPermissionSMS()) {
				txtSendFailed.setText(Start.instance.getString(R.string.MAINTEXT_SMS_IS_DENY));
			} else {
				txtSendFailed.setText(front_string_n);
			}

			/* Set onClickListener for button */
			btnCancel.setOnClickListener(clickListener);
			btnTryAgain.setOnClickListener(clickListener);

			// Starts true, and on a single-SIM device the loop never runs, so there the choice
			// below rests only on wallet availability.
			boolean allSimSendFail = true;

			/* If some SIM can still be used -> keep "Change Billing" */
			if (isMultiSim() && SimUtil.isSimCardAvailable()) {
				Set<?> keySet = simProfilesMap.keySet();

				for (Iterator<?> k = keySet.iterator(); k.hasNext();) {
					Object key = k.next();
					/* Get slot index */
					int slotIndex = Integer.parseInt(key.toString());

					// Example: slots "0" and "1", slot 0 failed and slot 1 active and not failed,
					// gives allSimSendFail false, so Change Billing stays usable.
					if (getSMSProfileListFormSlot(slotIndex).isActive() && !getSMSProfileListFormSlot(slotIndex).isSendFailed()) {
						allSimSendFail = false;
						break;
					}
				}
				SMSUtils.log(allSimSendFail == true ? " isAllSimFailed(): true" : " isAllSimFailed(): false");
			}

			// Some SIM left: Change Billing works. All failed and no wallet: it is hidden, and
			// unless a wrapper launch is pending Cancel turns into Exit, tagged "exit" so the
			// click handler can tell it apart. All failed with a wallet: Change Billing works.
			if (allSimSendFail == false) {
				btnChangeBilling.setOnClickListener(clickListener);
			} else if (!isWalletAvailable()) {
				/* Not display "Change Billing" */
				btnChangeBilling.setVisibility(View.GONE);
				if (!SMS.wrapperLaunchPending) {
					/* Cancel button becomes an exit button */
					btnCancel.setText(Start.instance.getResources().getString(R.string.COMMAND_EXIT));
					btnCancel.requestLayout();
					btnCancel.setTag("exit");
				}
			} else {
				btnChangeBilling.setOnClickListener(clickListener);
			}
			
			/* Add OnKeyListener to dialog */
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2)
				{
					if (!buyDialogShowing) {
						/* Dismiss Dialog */
						arg0.dismiss();

						/* Check is Wapper Sms pending */
						if (SMS.wrapperLaunchPending) {
							comeBackFullGame();
						}
					} else {
						buyDialogShowing = false;
					}
					return false;
				}
			});
			break;

		case R.layout.layout_popup_sms_sending:

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Back while sending only shows a toast; the dialog is not cancelable, so back
					// does not close it, and a repeat count of 0 skips auto-repeated presses.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						SMSUtils.ShowToast(Start.instance.getString(R.string.CANNOT_BACK));
					}
					return false;
				}
			});
			break;
		default:
			break;
		}

		dialog.show();
	}
	
	/**
	 * When isSelectedCarrier is true, the first carrier button built is highlighted and its
	 * profile becomes the current one; the flag then turns false, so every later button falls back
	 * to comparing against cachedProfileText.
	 */
	public final void fixCarrierButtons(ProductInfo productInfo, boolean isSelectedCarrier) {
		SMSUtils.log(" fixCarrierButtons ");

		if (isSelectedCarrier) {
			cachedProfileText = "";
		}

		// In action mode this list is not used; carrier names come from getCarrierList instead.
		if (carrierProfiles == null && !actionProfilesEnabled) {
			carrierProfiles = new ArrayList<SMSProfile>();
			for (SMSProfile p : Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getProfiles()) {
				if (p.getProductInfo().equals(productInfo)) {
					carrierProfiles.add(p);
				}
			}
		}

		LinearLayout carrier = (LinearLayout) Start.instance.findViewById(R.id.menu_carrier_selection);
		// Old buttons are removed so that repeated calls rebuild the row rather than append to it.
		carrier.removeAllViews();

		ArrayList<Button> buttonList = new ArrayList<Button>();

		if (!actionProfilesEnabled)
		{
			int idCounter = 0;
			for (SMSProfile profile : carrierProfiles) {
				Button b = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);
				// Property 3 is the button label; in the plain form everything from the first '<'
				// on is dropped.
				String buttonText = profile.getProperty(3);
				if (isSelectedCarrier) {
					Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(profile);
				}
				TextHelper.logConcat(" carrier ", buttonText);
				// Star form: every '*' or '~' starts a name that runs up to the next '<', so each
				// marker must have a later '<' or charAt runs past the end. Example "*A<x~B<y"
				// gives buttons "A" and "B", both tagged with this profile.
				if (buttonText != null && buttonText.startsWith("*")) {
					/* Every '~' or '*' starts an operator name that ends at the next '<' */
					for (int i = 0; i < buttonText.length(); i++) {
						if (buttonText.charAt(i) == '~' || buttonText.charAt(i) == '*') {
							Button b1 = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);

							int j = i;
							while (buttonText.charAt(j) != '<') {
								j++;
							}
							String s = buttonText.substring(i + 1, j);
							// A name already on a button, ignoring case, adds no new button, so
							// the first profile with that name keeps it.
							boolean daTonTai = false;
							for (Button button : buttonList) {
								if (((String) button.getText()).equalsIgnoreCase(s)) {
									daTonTai = true;
									break;
								}
							}
							if (!daTonTai) {
								if (!s.equalsIgnoreCase(cachedProfileText) && !isSelectedCarrier) {
									b1.setBackgroundResource(R.drawable.textview_normal);
								} else {
									b1.setBackgroundResource(R.drawable.textview_highlight);
									isSelectedCarrier = false;

								}
								b1.setText(s);

								// Ids start at 2245 and count only the buttons actually added, so
								// they stay consecutive and never reach 333.
								b1.setId(idCounter + 2245);
								b1.setTag(profile);
								b1.setOnClickListener(carrierClickListener);
								buttonList.add(b1);

								idCounter++;

							}
						}
					}
					// Skips the plain-label handling below for star-form labels.
					continue;
				}
				if (buttonText != null) {
					// Example: "Orange<x" becomes "Orange"; a label without '<' stays whole.
					int index = buttonText.indexOf('<');
					if (index != -1) {
						buttonText = buttonText.substring(0, index);
					}
					// The highlight is chosen before the duplicate check, so a duplicate can use
					// up isSelectedCarrier without adding a button.
					if (!buttonText.equalsIgnoreCase(cachedProfileText) && !isSelectedCarrier) {
						b.setBackgroundResource(R.drawable.textview_normal);
					} else {
						b.setBackgroundResource(R.drawable.textview_highlight);
						isSelectedCarrier = false;

					}
					boolean daTonTai = false;
					for (Button button2 : buttonList) {
						if (((String) button2.getText()).equalsIgnoreCase(buttonText)) {
							daTonTai = true;
							break;
						}
					}
					if (!daTonTai) {
						b.setText(buttonText);
						b.setId(idCounter + 2245);
						b.setTag(profile);
						b.setOnClickListener(carrierClickListener);
						buttonList.add(b);
						idCounter++;
					}
				}
			}
		} else
		{
			/* Set content and properties for Carriers Buttons */
			ArrayList<String> names;
			// The carrier list is keyed by the product's currency, else by the current profile's
			// currency, else by the SIM's mcc.
			if (productInfo != null) {
				names = Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCarrierList(productInfo.currency, SMSProfileManager.getProfileType());
			} else {
				names = Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() != null ? Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCarrierList(Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProductInfo().currency, SMSProfileManager.getProfileType()) : Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCarrierList(getSimDeviceInfoFormCurrentSlot().mcc, SMSProfileManager.getProfileType());
			}

			int idCounter = 0;
			for (String n : names) {
				Button b = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);
				SMSUtils.log(" carrier name and ID " + n);

				// Each entry has the form "name|id"; an entry without '|' would make index 1
				// throw.
				String carrierName = n.split("\\|")[0];
				String id = n.split("\\|")[1];

				SMSUtils.log(" carrier name= " + carrierName + " ID= " + id);
				// While the flag holds, the profile looked up by id becomes current; the flag
				// drops once the first button is highlighted.
				if (isSelectedCarrier) {
					SMSProfile p = Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getProfileById(id);
					Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().setCurrentProfile(p);
				}

				if (!carrierName.equalsIgnoreCase(cachedProfileText) && !isSelectedCarrier) {
					b.setBackgroundResource(R.drawable.textview_normal);
				} else {
					b.setBackgroundResource(R.drawable.textview_highlight);
					isSelectedCarrier = false;

				}
				boolean daTonTai = false;
				for (Button button2 : buttonList) {
					if (((String) button2.getText()).equalsIgnoreCase(carrierName)) {
						daTonTai = true;
						break;
					}
				}
				if (!daTonTai) {
					b.setText(carrierName);
					b.setId(idCounter + 2245);
					b.setTag(Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getProfileById(id));
					b.setOnClickListener(carrierClickListener);

					buttonList.add(b);
					idCounter++;
				}

			}
		}

		/* Get view id resource */
		Button otherOperators = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_country_styled, carrier, false);

		/* Set text for other carrier button */
		otherOperators.setText(Start.instance.getString(R.string.MENUITEM_OTHER_OPERATORS));

		/* Set Other Operators button ID */
		otherOperators.setId(333);

		/* Set event handle for other Carriers button */
		otherOperators.setOnClickListener(carrierClickListener);

		buttonList.add(otherOperators);

		/* Move the "Other operators" button to the end */
		int btSize = buttonList.size();
		// Finds the first button whose text equals the Other Operators label and swaps it with the
		// last; since that button was just appended, the order changes only when a carrier button
		// has the same label.
		for (int i = 0; i < btSize; i++) {
			Button sbc = (Button) ((Button) buttonList.get(i));
			String namePre = (String) (sbc.getText());
			if (namePre.equals(Start.instance.getResources().getString(R.string.MENUITEM_OTHER_OPERATORS))) {
				Button swapBt = (Button) buttonList.get(i);
				buttonList.set(i, buttonList.get(btSize - 1));
				buttonList.set(btSize - 1, swapBt);
				break;
			}
		}

		int x = 0;
		for (Button b : buttonList) {
			// Buttons are added in list order, so the row follows profile order with Other
			// Operators last.
			b.setOnClickListener(carrierClickListener);
			carrier.addView(b, x++);
		}
	}
	
	public final void updateCostWarning()
	{
		TextHelper.appendBoolAndLog(TextHelper.newBuilderWith(" useTnBPromo ").append(actionProfilesEnabled).append("  isPromoState "), isPromoState);
		
		// Nothing below can be priced without a current profile, so the user is sent to choose an
		// operator.
		if (Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile() == null) {
			selectOperator();
		    return;
		}
		
		TextView tvWarning = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);
		TextView tvWarningIndia = (TextView) Start.instance.findViewById(R.id.textView_cost_warning_India_region);
		
		String layoutWarningText = getUnlockBuyText();
		 
		// Because && binds tighter than ||, the null check on the text applies only in action
		// mode.
		if (!actionProfilesEnabled || (actionProfilesEnabled && (getCurrentProfileProperty(2).equalsIgnoreCase("Denmark") || 
				                                                 getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka"))) && 
				    (layoutWarningText != null)) {

		    tvWarning.setText(Html.fromHtml(layoutWarningText));
		} else 
		{
			tvWarning.setVisibility(View.GONE);
		}

		String operatorId = getCurrentProfileProperty(15);
		if (blueDesignEnabled && operatorId.equals("45")) {
		    tvWarning.setVisibility(View.GONE);
		}

		// On every path past the null-profile check the warning gets its text and is made visible,
		// and the India-region variant is hidden.
		tvWarning.setText(Html.fromHtml(layoutWarningText));
		tvWarning.setVisibility(View.VISIBLE);
		tvWarningIndia.setVisibility(View.GONE);

		if (actionProfilesEnabled) {
		    // With no standard profile there is no base price to compare, so the WAP store opens
		    // instead.
		    if (Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null) {
		        SMSUtils.log("Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile() == null");	            
		        openWapStore();
		    } else {
		        Button buttonGetGame = (Button)Start.instance.findViewById(R.id.button_get_the_game_confirmed);
		        String stringFullVersion = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
		        // Property 4 is the formatted price; the label reads the full-version text, a
		        // newline, then the standard price.
		        String formattedPriceStandard = Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getStandardProfile().getProperty(4);
		        stringFullVersion = TextHelper.concatTriple(stringFullVersion, "\n", formattedPriceStandard);
		        boolean flag = true;
		        String formattedPricePromo = Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile().getProperty(4);
		        SMSUtils.log(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
		        // With a wrapper launch pending the digp profile is checked, otherwise the current
		        // one; a WAP profile or code-entry mode leaves the button text untouched.
		        SMSProfile digPProfile = SMS.wrapperLaunchPending ? Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().digpProfile : Start.s_SMSModel.getSMSProfileManagerFormCurrentSlot().getCurrentProfile();
		        if (SMSModel.checkWapProfile(digPProfile) || codeEntryMode) {
		            flag = false;
		        }
		        if (flag) {
		            SMSUtils.log("setPromoPriceForTextView - text: " + stringFullVersion + "; standardPrice: " + formattedPriceStandard + "; promoPrice: " + formattedPricePromo);
		            // In the India region, except for Sri Lanka, the label gets a trailing " *".
		            if (CheckIndiaRegion() && !getCurrentProfileProperty(2).equalsIgnoreCase("Sri Lanka") && (buttonGetGame.getId() == R.id.button_get_the_game_confirmed)) {
		                stringFullVersion = TextHelper.concatPair(stringFullVersion, " *");
		            }

		            // Same standard and promo price: plain label with no spans, and with the blue
		            // design the button keeps the text it has.
		            if (formattedPriceStandard.equals(formattedPricePromo)) {
		                if (!blueDesignEnabled) {
		                    buttonGetGame.setText(stringFullVersion, TextView.BufferType.SPANNABLE);
		                }
		            } else 
		            {
		                String jad_after_promo = "";
		                // The blue design reworks the text already on the button; the built label
		                // is kept in jad_after_promo as a fallback.
		                if (blueDesignEnabled) {
		                    jad_after_promo = stringFullVersion;
		                    // keep only the text currently on the button
		                    stringFullVersion = buttonGetGame.getText().toString();
		                    TextHelper.logConcat("button.getText().toString() - text: ", stringFullVersion);
		                }
		                // If the standard price is missing from the text, the promo price is
		                // swapped for it; if it is still missing, the fallback label is used and
		                // the position is searched again.
		                int priceStart = stringFullVersion.indexOf(formattedPriceStandard);
		                if (priceStart < 0) {
		                    stringFullVersion = stringFullVersion.replace(formattedPricePromo, formattedPriceStandard);
		                    if (stringFullVersion.indexOf(formattedPriceStandard) == -1) {
		                        stringFullVersion = jad_after_promo;
		                    }
		                    priceStart = stringFullVersion.indexOf(formattedPriceStandard);
		                }
		                // Example: "Buy\n$5", standard "$5", promo "$2". Under the promo rule this
		                // gives "Buy\n$5 $2", with a standard span over 4..6 and a promo span over
		                // 7..9; otherwise it gives "Buy\n$2", with red over 4..6.
		                if (DemoUnlockReceiver.CheckRuleforPromo(SMSUtils.getContext())) {
		                    stringFullVersion = stringFullVersion.replace(formattedPriceStandard, formattedPriceStandard + " " + formattedPricePromo);
		                } else {
		                    stringFullVersion = stringFullVersion.replace(formattedPriceStandard, formattedPricePromo);
		                }
		                int formattedPriceStandardStart = priceStart;
		                int formattedPriceStandardEnd  = formattedPriceStandardStart + formattedPriceStandard.length();
		                // The +1 skips the space placed between the two prices above.
		                int formattedPricePromoStart = formattedPriceStandardEnd + 1;
		                int formattedPricePromoEnd = formattedPricePromoStart + formattedPricePromo.length();
		                int promoPriceStart;
		                int promoPriceEnd;
		                Spannable sb = new SpannableString(stringFullVersion);
		                if (DemoUnlockReceiver.CheckRuleforPromo(SMSUtils.getContext())) {
		                    sb.setSpan(new HighlightSpan(Color.RED), formattedPriceStandardStart, formattedPriceStandardEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                    sb.setSpan(new ForegroundColorSpan(Color.RED), formattedPricePromoStart, formattedPricePromoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                } else {
		                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
		                    // indexOf takes the first occurrence, so promo text that also appears
		                    // earlier in the label would be coloured there.
		                    promoPriceStart = stringFullVersion.indexOf(formattedPricePromo);
		                    promoPriceEnd = stringFullVersion.indexOf(formattedPricePromo) + formattedPricePromo.length();
		                    sb.setSpan(fcs, promoPriceStart, promoPriceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		                }

		                buttonGetGame.setText(sb, TextView.BufferType.SPANNABLE);
		                if (blueDesignEnabled) {
		                    Spannable spannable = (Spannable) buttonGetGame.getText();
		                    // Blue design: the text before the price, minus the character just
		                    // before it, is shown at double size, and the price through the end at
		                    // three quarters size.
		                    spannable.setSpan(new RelativeSizeSpan(2.0f), 0, formattedPriceStandardStart - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                    spannable.setSpan(new RelativeSizeSpan(0.75f), formattedPriceStandardStart, stringFullVersion.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		                }
		            }
		        }
		    }
		}
	}

}
