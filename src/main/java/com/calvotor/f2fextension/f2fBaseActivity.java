/*
 * Adds nothing to AmazonActivity beyond a constructor that calls super.
 */
package com.calvotor.f2fextension;

import com.amazon.android.activity.AmazonActivity;

public class f2fBaseActivity extends AmazonActivity 
{
	public f2fBaseActivity()  
    {
       super();
    }

}
