/*
 * The phone's job scheduler, for the start command (PhoneRunner): Robolectric's own keeps only the
 * job of what the app enqueues for a JobIntentService, this one also keeps the work (its intent),
 * which PhoneRunner then runs as the system would.
 */
package backend;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class PhoneJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /** Work enqueued and not yet run: each a job and its piece of work. */
    static final List<Object[]> enqueued = new ArrayList<>();

    @Implementation(minSdk = 26)
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        enqueued.add(new Object[] {job, work});
        return super.enqueue(job, work);
    }
}
