// Stand-in for Play Games Services (not served by Maven Central): there is no pop-up to show, so
// setting the pop-up view simply succeeds.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient
{
    GamesClient()
    {
    }

    public Task<Void> setViewForPopups(View view)
    {
        return Tasks.forResult(null);
    }
}
