package K;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import io.ByteOutput;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * A storage of a compound file: named streams and nested storages. Streams and storages created
 * here are put into the file when this storage is released; releasing the root storage of a new
 * file then writes the file to its target. The modes are the caller's access flags (16 to read, 18
 * to create); what is done follows from the method.
 */
public class ZZ
{
   private final POIFSFileSystem fs;
   private final DirectoryEntry dir;
   private final ByteOutput target;
   private final ArrayList newStreams = new ArrayList();
   private final ArrayList newStorages = new ArrayList();

   /** The root storage of fs; target, when not null, receives the file on release. */
   public ZZ(POIFSFileSystem fs, ByteOutput target)
   {
      this(fs, fs.getRoot(), target);
   }

   private ZZ(POIFSFileSystem fs, DirectoryEntry dir, ByteOutput target)
   {
      this.fs = fs;
      this.dir = dir;
      this.target = target;
   }

   /** The whole stream, read into memory. The mode is the caller's access flags. */
   public D_2 openStream(String name, int mode) throws IOException
   {
      DocumentInputStream in = new DocumentInputStream((DocumentEntry)dir.getEntry(name));
      try
      {
         return new D_2(in);
      }
      finally
      {
         in.close();
      }
   }

   public ZZ openStorage(String name, int mode) throws IOException
   {
      return new ZZ(fs, (DirectoryEntry)dir.getEntry(name), null);
   }

   public D_2 createStream(String name, int mode)
   {
      D_2 stream = new D_2((ByteOutput)null);
      newStreams.add(new Object[] { name, stream });
      return stream;
   }

   public ZZ createStorage(String name, int mode) throws IOException
   {
      ZZ storage = new ZZ(fs, dir.createDirectory(name), null);
      newStorages.add(storage);
      return storage;
   }

   /** The names of the streams and storages in this storage. */
   public String[] getElementNames()
   {
      ArrayList names = new ArrayList();
      for (Iterator it = dir.getEntries(); it.hasNext();)
      {
         names.add(((Entry)it.next()).getName());
      }
      return (String[])names.toArray(new String[names.size()]);
   }

   /** Moves the stream or storage (with all it holds) into target under the new name. */
   public void moveElementTo(String name, ZZ target, String newName, int mode) throws IOException
   {
      Entry entry = dir.getEntry(name);
      if (entry instanceof DirectoryEntry)
      {
         ZZ from = openStorage(name, mode);
         ZZ to = target.createStorage(newName, mode);
         String[] names = from.getElementNames();
         for (int i = 0; i < names.length; i++)
         {
            from.moveElementTo(names[i], to, names[i], mode);
         }
      }
      else
      {
         D_2 from = openStream(name, mode);
         D_2 to = target.createStream(newName, mode);
         byte[] bytes = from.toByteArray();
         to.write(bytes, 0, bytes.length);
      }
      entry.delete();
   }

   public void release() throws IOException
   {
      for (int i = 0; i < newStorages.size(); i++)
      {
         ((ZZ)newStorages.get(i)).release();
      }
      newStorages.clear();
      for (int i = 0; i < newStreams.size(); i++)
      {
         Object[] entry = (Object[])newStreams.get(i);
         dir.createDocument((String)entry[0], new ByteArrayInputStream(((D_2)entry[1]).toByteArray()));
      }
      newStreams.clear();
      if (target != null)
      {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         fs.writeFilesystem(out);
         byte[] bytes = out.toByteArray();
         target.write(bytes, 0, bytes.length);
      }
      if (dir == fs.getRoot())
      {
         fs.close();
      }
   }
}
