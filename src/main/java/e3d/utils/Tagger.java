package e3d.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A class to tag objects
 *
 * @param <O>
 */
public class Tagger<O>
{
	/**
	 * The two maps are kept as inverses of each other. Every addTag and removeTag updates both.
	 */
	protected final Map<O, Set<String>>      object2tags = new HashMap<>();
	protected final Map<String, Set<O>>      tag2objects = new HashMap<>();

	
	public void clear()
	{
		object2tags.clear();
		tag2objects.clear();
	}
	
	/**
	 * Add a tag for an object
	 *
	 * @param object
	 * @param tag
	 */
	public void addTag(O object, String tag)
	{
		Set<O> objects = tag2objects.get(tag);
		if(objects == null)
		{
			objects = new HashSet<>();
			tag2objects.put(tag, objects);
		}
		objects.add(object);
		
		Set<String> tags = object2tags.get(object);
		if(tags == null)
		{
			tags = new HashSet<>();
			object2tags.put(object, tags);
		}
		tags.add(tag);
	}
	
	public void addTags(O object, Collection<String> tags)
	{
		for(String tag : tags) addTag(object, tag);
	}
	
	public void addTags(O object, String[] tags)
	{
		for(String tag : tags) addTag(object, tag);
	}
	
	
	/**
	 * Registers the tag with an empty object set, so getTags() lists it even though no object
	 * carries it.
	 */
	public void addTag(String tag)
	{
		Set<O> objects = tag2objects.get(tag);
		if(objects == null)
		{
			objects = new HashSet<>();
			tag2objects.put(tag, objects);
		}
	}

	public void addTags(Collection<String> tags)
	{
		for(String tag : tags) addTag(tag);
	}
	
	public void addTags(String[] tags)
	{
		for(String tag : tags) addTag(tag);
	}
		
	/**
	 * Remove the tag from the object
	 *
	 * @param object
	 * @param tag
	 */
	public void removeTag(O object, String tag)
	{
		// Empty sets stay in both maps, so the tag stays in getTags() and the object stays in
		// getObjects().
		Set<O> objects = tag2objects.get(tag);
		if(objects != null) objects.remove(object);
		
		Set<String> tags = object2tags.get(object);
		if(tags != null) tags.remove(tag);
	}
	
	public void removeTags(O object, Collection<String> tags)
	{
		for(String tag : tags) removeTag(object, tag);
	}
	
	public void removeTags(O object, String[] tags)
	{
		for(String tag : tags) removeTag(object, tag);
	}
	
	
	public void removeTag(String tag)
	{
		//remove from each object
		for(O object : getObjects(tag))
		{
			Set<String> tags = object2tags.get(object);
			if(tags != null) tags.remove(tag);
		}
		
		//remove tag no more used by any object
		tag2objects.remove(tag);
	}
	
	
	/**
	 * Remove an object and all its tags
	 *
	 * @param object
	 */
	public void removeObject(O object)
	{
		//remove the object from each tag
		for(String tag : getTags(object))
		{
			Set<O> objects = tag2objects.get(tag);
			if(objects != null) objects.remove(object);
		}
		
		//remove object no more tagged
		object2tags.remove(object);
	}
	
	/**
	 * Returns the live key set. Removing through it changes only object2tags and leaves
	 * tag2objects stale.
	 */
	public Set<O> getObjects(){return object2tags.keySet();}
	
	public Set<O> getObjects(String tag)
	{
		Set<O> objects = tag2objects.get(tag);
		// For an unknown tag this returns an immutable empty set; adding to it throws
		// UnsupportedOperationException. A known tag returns the live set.
		if(objects == null) objects = Collections.emptySet();
		return objects;
	}
	
	public Set<O> getObjectsWithAnyTag(String[] tags)
	{
		//foreach tag: add all tagged objects
		final Set<O> objects = new HashSet<>();
		
		for(String tag : tags) objects.addAll(getObjects(tag));
		
		return objects;
	}
	
	public Set<O> getObjectsWithAnyTag(Collection<String> tags)
	{
		//foreach tag: add all tagged objects
		final Set<O> objects = new HashSet<>();
		
		for(String tag : tags) objects.addAll(getObjects(tag));
		
		return objects;
	}
	
	public Set<O> getObjectsWithAllTags(String[] tags)
	{
		//start with all tagged objects, remove all untagged ones for each tag here
		final Set<O> objects = new HashSet<>(getObjects());
		
		for(String tag : tags)
		{
			//remove all untagged
			final Iterator<O> it = objects.iterator();
			while(it.hasNext())
			{
				final O object = it.next();
				if(!getTags(object).contains(tag)) it.remove(); 
			}
		}
		return objects;
	}
	
	public Set<O> getObjectsWithAllTags(Collection<String> tags)
	{
		//start with all tagged objects, remove all untagged ones for each tag here
		final Set<O> objects = new HashSet<>(getObjects());
		
		for(String tag : tags)
		{
			//remove all untagged
			final Iterator<O> it = objects.iterator();
			while(it.hasNext())
			{
				final O object = it.next();
				if(!getTags(object).contains(tag)) it.remove(); 
			}
		}
		return objects;
	}
	
	public Set<String> getTags(){return tag2objects.keySet();}
	
	public List<String> getSortedTags()
	{
		// Sorts a copy so the map's key set is left untouched.
		List<String> tags = new Vector<>(tag2objects.keySet());
		Collections.sort(tags);
		return tags;
	}
	
	/**
	 * Return all tags for a certain object
	 * @param object
	 * @return
	 */
	public Set<String> getTags(O object)
	{
		Set<String> tags = object2tags.get(object);
		// Unknown objects get an immutable empty set, as in getObjects(tag).
		if(tags == null) tags = Collections.emptySet();
		return tags;
	}
	
	public Set<String> getTags(O[] objects)
	{
		//iterate all tags and store all of them here in a set to erase doubles
		final Set<String> tags = new HashSet<>();
		
		for(O object : objects) tags.addAll(getTags(object));
		
		return tags;
	}
	
	public Set<String> getTags(Collection<O> objects)
	{
		//iterate all tags and store all of them here in a set to erase doubles
		final Set<String> tags = new HashSet<>();
		
		for(O object : objects) tags.addAll(getTags(object));
		
		return tags;
	}
	
}
