package FI;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The relationships of one part, by id. Lookups by type match the relationship type URI and go
 * in the order the relationships were added.
 */
public class D_2
{
   private final Hashtable relations = new Hashtable();
   private final ArrayList ids = new ArrayList();

   public D_2()
   {
   }

   public void Add(String id, B_2 relation)
   {
      if (relations.put(id, relation) == null)
      {
         ids.add(id);
      }
   }

   /** Files the relationship under the id GenerateRelationId gives now, and returns that id. */
   public String Add(B_2 relation)
   {
      String id = GenerateRelationId();
      Add(id, relation);
      return id;
   }

   /** The first "rIdN" not taken yet. */
   public String GenerateRelationId()
   {
      int n = ids.size() + 1;
      while (relations.containsKey("rId" + n))
      {
         n++;
      }
      return "rId" + n;
   }

   public String getTarget(String id)
   {
      B_2 rel = getRelation(id);
      return (rel == null) ? null : rel.getTarget();
   }

   public B_2 getRelation(String id)
   {
      return (id == null) ? null : (B_2)relations.get(id);
   }

   public String FindRelationByContentType(String type)
   {
      for (int i = 0; i < ids.size(); i++)
      {
         B_2 rel = (B_2)relations.get(ids.get(i));
         if (type.equals(rel.getType()))
         {
            return rel.getTarget();
         }
      }
      return null;
   }

   public ArrayList FindRelationByContentTypes(String type)
   {
      ArrayList targets = new ArrayList();
      for (int i = 0; i < ids.size(); i++)
      {
         B_2 rel = (B_2)relations.get(ids.get(i));
         if (type.equals(rel.getType()))
         {
            targets.add(rel.getTarget());
         }
      }
      return targets;
   }

   public Hashtable getRelations()
   {
      return relations;
   }

   public int getCount()
   {
      return relations.size();
   }

   public void Clear()
   {
      relations.clear();
      ids.clear();
   }
}
