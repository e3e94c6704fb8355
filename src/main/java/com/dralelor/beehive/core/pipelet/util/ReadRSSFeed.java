/*
 * Reads a fixed RSS file from the shared data directory, parses it into a channel and publishes
 * the channel's items to the pipeline dictionary as a pageable iterator under "Items".
 */
package com.dralelor.beehive.core.pipelet.util;

import com.dralelor.beehive.core.capi.file.FileUtils;
import com.dralelor.beehive.core.capi.paging.PageableIterator;
import com.dralelor.beehive.core.capi.pipeline.Pipelet;
import com.dralelor.beehive.core.capi.pipeline.PipelineDictionary;
import com.dralelor.beehive.core.internal.paging.PageableIteratorImpl;
import com.sun.syndication.feed.rss.Channel;
import com.sun.syndication.io.WireFeedInput;
import com.sun.syndication.io.XmlReader;

import java.io.File;
import java.util.List;

public class ReadRSSFeed extends Pipelet
{
    public static final String DN_ITEMS_ITERATOR = "Items";

    public int execute( PipelineDictionary dict )
    {
        File file;
        PageableIterator pageable = null;

        file = new File( FileUtils.getSharedataDirectoryAsFile(), "bm-rss.xml" );

        try
        {
        	long startTime = System.currentTimeMillis();
        	
        	XmlReader reader = new XmlReader( file );

            WireFeedInput feed = new WireFeedInput( false );

            // The cast assumes the file holds an RSS feed; any other feed type throws here and
            // ends in the error exit below.
            Channel channel = (Channel)feed.build( reader );
            
            List items = channel.getItems();
            
            pageable = new PageableIteratorImpl( items.iterator(), items.size(), 10 );
        }
        catch( Exception ex )
        {
            // A missing file, a parse failure or a wrong feed type all return the error exit
            // without putting anything into the dictionary.
            return PIPELET_ERROR;
        }

        // This line is reached only after the try block succeeded, so the value stored here is
        // never null.
        dict.put( DN_ITEMS_ITERATOR, pageable );

        return PIPELET_NEXT;
    }

}
