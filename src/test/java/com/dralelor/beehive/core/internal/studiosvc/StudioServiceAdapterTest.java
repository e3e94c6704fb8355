/*
 * Checks by reflection that each concrete class nested in StudioServiceReq has a public handle
 * method on StudioServiceAdapter whose only parameter is exactly that class. The test fails with
 * the simple names of any class that has no such method.
 */
package com.dralelor.beehive.core.internal.studiosvc;

import static org.junit.Assert.assertEquals;

import com.dralelor.beehive.shared.studiosvc.StudioServiceReq;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The studio service's dispatch reaches a request only through a public method named "handle" that
 * takes exactly its class.
 */
public class StudioServiceAdapterTest
{
    @Test
    public void everyRequestHasAHandlerDispatchFinds()
    {
        List<String> missing = new ArrayList<String>();
        for (Class<?> request : StudioServiceReq.class.getDeclaredClasses())
        {
            // Abstract nested classes are skipped, so only concrete ones need a handler.
            if (!Modifier.isAbstract(request.getModifiers()))
            {
                try
                {
                    // getMethod finds only public methods, inherited ones included, whose
                    // parameter type is exactly this class; a handle that takes a supertype would
                    // not match.
                    StudioServiceAdapter.class.getMethod("handle", request);
                }
                catch (NoSuchMethodException ex)
                {
                    missing.add(request.getSimpleName());
                }
            }
        }
        // Comparing with an empty list rather than asserting emptiness makes a failure print the
        // names that are missing.
        assertEquals(new ArrayList<String>(), missing);
    }
}
