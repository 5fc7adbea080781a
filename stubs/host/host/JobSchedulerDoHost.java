// Host of the app here: Android hands the work that the app enqueues for a JobIntentService to that
// service; Robolectric's JobScheduler keeps only the job. This JobScheduler keeps the work too, and
// AppHost runs it as Android would.
package host;

import android.app.JobSchedulerImpl;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = JobSchedulerImpl.class, isInAndroidSdk = false)
public class JobSchedulerDoHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {

	/** Work enqueued and not yet run: the job's service and the work's intent. */
	static final List<Object[]> trabalhos = new CopyOnWriteArrayList<>();

	@Override
	@Implementation
	public int enqueue(JobInfo job, JobWorkItem work) {
		trabalhos.add(new Object[]{job.getService(), work.getIntent()});
		return super.enqueue(job, work);
	}
}
