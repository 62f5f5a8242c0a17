// Stand-in for Play Games Services (not served by Maven Central): a loaded value, possibly null.
package com.google.android.gms.games;

public class AnnotatedData<T>
{
    private final T m_data;

    public AnnotatedData(T data)
    {
        m_data = data;
    }

    public T get()
    {
        return m_data;
    }
}
