/*
 * Timer task that, once it fires, moves the model to a stored next screen on the UI thread, but
 * only when the profile gate allows it. The switch happens when profile waiting is off, when the
 * target is the loading, logo, operator or age-gate screen, or when the profile is initialised.
 * The SIM-choice screen also waits while a profile is still being parsed.
 */
package com.solsatra.android2d.demounlocker;

import app.log.TextHelper;
import app.sms.FeatureFlags;

import com.solsatra.android.GloftLBPH.R;
import com.solsatra.android.GloftLBPH.UtilsWrapper;

import java.util.TimerTask;

public class SMSScreenTimerTask extends TimerTask
{
	public SMSScreenTimerTask(SMSModel model, int nextView)
	{
		m_iNextLayoutId = nextView;
		m_Model = model;

	}

	public void run()
	{
		TextHelper.appendIntAndLog(TextHelper.newBuilderWith("SMSScreenTimerTask: ***** run() begin"), m_iNextLayoutId);
		Start.instance.runOnUiThread(new Thread()
		{
			public void run()
			{
				if (m_iNextLayoutId == R.layout.layout_sms_sent_sucess)
				{
					boolean lUnlocked = SMSUtils.getPreferenceBoolean("PREFERENCES_GAME_UNLOCKED");
					if (lUnlocked)
					{
						SMSUtils.log("runOnUiThread(): Game was unlocked!");
					}
				}

				if (!FeatureFlags.waitForProfile || m_iNextLayoutId == R.layout.layout_loading || m_iNextLayoutId == R.layout.layout_gameloftlogo || m_iNextLayoutId == R.layout.layout_operator || m_iNextLayoutId == R.layout.layout_age_gate || m_Model.isProfileInited)
				{
					if (m_iNextLayoutId != R.layout.layout_sms_start_choose_sim || m_Model.isProfileInited || !DemoUnlock.isParsingProfile())
					{
						SMSUtils.log("runOnUiThread(): 3  m_iNextLayoutId = " + m_iNextLayoutId);

						SMSUtils.log("runOnUiThread(): ***** run()");
						// When offline with isEnUnconnected set, the age gate and main menu are
						// forced into English.
						if (!UtilsWrapper.hasConnectivity() && SMSModel.isEnUnconnected)
						{
							if (m_iNextLayoutId == R.layout.layout_age_gate || m_iNextLayoutId == R.layout.layout_main_menu)
							{
								SMSModel.languageCode = "EN";
								SMSLocaleManager.setWrapperLanguage("EN");
							}
						}
						// Only a successful switch cancels the task and clears the model's
						// reference to it; the early returns leave screenTimerTask untouched.
						m_Model.screenTimerTask.cancel();
						m_Model.screenTimerTask = null;
						m_Model.setLayout(m_iNextLayoutId);
						return;
					}
					else
					{
						SMSUtils.log("runOnUiThread(): 2  m_iNextLayoutId = " + m_iNextLayoutId);
						return;
					}

				}
				else
				{
					SMSUtils.log("runOnUiThread(): 1  m_iNextLayoutId = " + m_iNextLayoutId);
					return;
				}

			}
		});
		SMSUtils.log("SMSScreenTimerTask: ***** run() end");
	}

	public int		m_iNextLayoutId;
	public SMSModel	m_Model;
}
