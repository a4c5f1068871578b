package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

/** Résultat en attente qui renvoie toujours le Status fourni. */
public final class StatusResult extends BasePendingResult {
	public final Status status;

	public StatusResult(Status status) {
		super((ApiClient) null);
		this.status = status;
	}

	@Override
	public final ApiResult createFailedResult(Status failure) {
		return this.status;
	}
}
