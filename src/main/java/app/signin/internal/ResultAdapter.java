package app.signin.internal;

import com.google.android.gms.common.internal.PendingResultUtil;

/**
 * Plain implementation of PendingResultUtil.b_2 with no state.
 */
public final class ResultAdapter implements PendingResultUtil.b_2 {

}
