/* Stand-in for the job dispatcher host's job description (a plain stand-in). */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
