// Stand-in for the Play Store in-app billing helper's consume-finished listener (the app never consumes, so no method is called).
package com.lansatec.gmrc.billing;

public interface ConsumeFinishedListener
{
}
