/*
 * Declares a two-way conversion contract between Source and Target: whole-object mapping each way,
 * copying into an existing object marked as the MapStruct mapping target, same-type copies, and
 * collection-to-list mapping.
 */
package com.calvatro.util.mapstruct;

import java.util.Collection;
import java.util.List;

import org.mapstruct.MappingTarget;

public interface BaseMapStruct<Source, Target> {

    public abstract Target map(Source source);

    public abstract Source inverseMap(Target target);

    public abstract void copy(Source source, @MappingTarget Target target);

    public abstract void inverseCopy(Target target, @MappingTarget Source source);

    /**
     * Both arguments are Source objects, so this copies between two instances of the same type.
     */
    public abstract void mirrorCopy(Source source, @MappingTarget Source target);

    public abstract void inverseMirrorCopy(Target target, @MappingTarget Target source);

    public abstract List<Target> mapList(Collection<Source> sources);

    public abstract List<Source> inverseMapList(Collection<Target> sources);
}
