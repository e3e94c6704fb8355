/*
 * Exposes cartridge template directories as template sets, where each cartridge of a domain is one
 * set whose identifier id is the cartridge name. Listing builds DTemplateSetInfo entries from
 * DomainMgr and CartridgeMgr; fetching a set walks the cartridge's template root from
 * StaticFileMgr, optionally starting inside a locale subdirectory, and recursively turns
 * directories into DTemplateDirectory and files into DTemplateInfo. lookupTemplate first lets
 * TemplateMgr resolve language and source cartridge, then reads one .isml file from that locale
 * directory. File-system failures become NoSuchDomainException when fetching sets and a null
 * result in lookups.
 */
package com.dralelor.beehive.core.rapi.template;

import com.dralelor.beehive.core.capi.cartridge.Cartridge;
import com.dralelor.beehive.core.capi.cartridge.CartridgeMgr;
import com.dralelor.beehive.core.capi.common.SystemException;
import com.dralelor.beehive.core.capi.domain.Domain;
import com.dralelor.beehive.core.capi.domain.DomainMgr;
import com.dralelor.beehive.core.capi.log.LogScope;
import com.dralelor.beehive.core.capi.log.Logger;
import com.dralelor.beehive.core.capi.naming.NamingMgr;
import com.dralelor.beehive.core.capi.template.TemplateIdentifier;
import com.dralelor.beehive.core.capi.template.TemplateMgr;
import com.dralelor.beehive.core.internal.file.DirectoryNode;
import com.dralelor.beehive.core.internal.file.FileNode;
import com.dralelor.beehive.core.internal.file.Node;
import com.dralelor.beehive.core.internal.file.NodeNotFoundException;
import com.dralelor.beehive.core.internal.file.StaticFileException;
import com.dralelor.beehive.core.internal.file.StaticFileMgr;
import com.dralelor.beehive.core.rapi.common.NoSuchDomainException;
import com.dralelor.beehive.core.rapi.common.NoSuchLocaleException;
import com.dralelor.beehive.core.rapi.common.ServiceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Implementation of the template service.
 */
public class TemplateServiceImpl extends ServiceImpl implements TemplateService {

    /**
     * Suffix stripped from file names to form template names, and appended again when a template
     * is looked up by name.
     */
    private static final String TEMPLATE_EXTENSION = ".isml";


    @Override
    public DTemplateSetInfo[] getTemplateSets(String domainName) throws NoSuchDomainException, SystemException  {
        Domain domain = getDomainMgr().getDomainByName(domainName);
        if (domain == null){
            throw new NoSuchDomainException("Could not find domain for name '" + domainName + "'");
        }
        ArrayList<DTemplateSetInfo> templateSets = new ArrayList<>();

        for(String cartridgeName : getDomainMgr().getCartridgeNames(domain)){
            Cartridge cartridge = getCartridgeMgr().getCartridge(cartridgeName);
            if (cartridge == null) {
                // skip cartridges that are not available
                continue;
            }
            DTemplateSetInfo cartridgeSetInfo = new DTemplateSetInfo();
            cartridgeSetInfo.setName(cartridgeName);
            cartridgeSetInfo.setReadOnly(false);
            DTemplateSetIdentifier cartridgeSetIdentifier = new DTemplateSetIdentifier();
            cartridgeSetIdentifier.setId(cartridgeName);
            // Every set identifier built in this class uses type 1, and getLocalizedTemplateSet
            // ignores the type.
            cartridgeSetIdentifier.setType(1);
            cartridgeSetInfo.setTemplateSetIdentifier(cartridgeSetIdentifier);
            templateSets.add(cartridgeSetInfo);
        }

        DTemplateSetInfo templateSetInfoArray[] = new DTemplateSetInfo[templateSets.size()];
        return templateSets.toArray(templateSetInfoArray);
    }


    @Override
    public DTemplateSet getTemplateSet(DTemplateSetIdentifier templateSetIdentifier) throws SystemException, NoSuchDomainException {
        try{
            // NoSuchLocaleException is thrown only in the branch for a non-null locale, so with
            // null it does not arise from the shown code; should it occur, the result is null.
            return getLocalizedTemplateSet(templateSetIdentifier, null);
        }catch(NoSuchLocaleException e){
            return null;
        }
    }

    @Override
    public DTemplateSet getLocalizedTemplateSet(DTemplateSetIdentifier templateSetIdentifier, String localeId) throws SystemException, NoSuchDomainException, NoSuchLocaleException {
        DTemplateSet templateSet = new DTemplateSet();
        try{
            // The set type is ignored; the id is treated as a cartridge name
            String cartridge = templateSetIdentifier.getId();
            // NodeNotFoundException and StaticFileException from here or from the walk below are
            // rethrown as NoSuchDomainException, so an unknown cartridge looks to callers like an
            // unknown domain.
            DirectoryNode templateRootNode = getStaticFileMgr().getCartridgeRoot(cartridge, StaticFileMgr.TEMPLATES);
            ArrayList<String> path = new ArrayList<>();
            // With a locale, the walk starts inside that subdirectory and its name becomes the
            // first path element of every template: for id cart and locale de, the file
            // de/inc/header.isml yields path [de, inc]. A missing node or a plain file of that
            // name both give NoSuchLocaleException.
            if (localeId != null) {
                Node localizedNode = null;
                try{
                     localizedNode = templateRootNode.getNode(localeId);
                }catch(Exception e){
                    throw new NoSuchLocaleException("Locale specific template directory not found");
                }

                if(! (localizedNode instanceof DirectoryNode) ) {
                    throw new NoSuchLocaleException("Locale specific template directory not found");
                }
                templateRootNode = (DirectoryNode) localizedNode;
                path.add(localizedNode.getName());
            }
            templateSet = getTemplateSet(templateRootNode, path, templateSetIdentifier);
        }catch(NodeNotFoundException nnfe){
            throw new NoSuchDomainException(nnfe.toString());
        }catch (StaticFileException sfe) {
            throw new NoSuchDomainException(sfe.toString());
        }
        return templateSet;
    }

    @Override
    public DTemplateInfo lookupTemplate(String templateName, String[] path, String domainName, String locale) throws SystemException, NoSuchDomainException {
        DTemplateInfo result = null;

        // Get the domain
        Domain domain = getDomainMgr().getDomainByName(domainName);
        if (domain == null){
            throw new NoSuchDomainException("Could not find domain for name '" + domainName + "'");
        }

        // Build the template name including its path
        StringBuilder filename = new StringBuilder();
        // Each segment is followed by the platform separator, so name x with path {a, b} gives
        // a/b/x on Unix-like systems.
        for (int count = 0; count < path.length; count++){
            filename.append(path[count]);
            filename.append(File.separator);
        }
        filename.append(templateName);
        String templateNameWithPath = filename.toString();

        // Validate the template identifier; this resolves language and template source
        TemplateIdentifier id = new TemplateIdentifier(domain, null, templateNameWithPath, locale);
        // Validation fills in the language and the cartridge that holds the template; an invalid
        // identifier returns null instead of throwing.
        boolean success = getTemplateMgr().validateTemplateIdentifier(id);
        if (!success){
            return null;
        }
        // The caller's locale is replaced by the resolved language, which then names the directory
        // searched below.
        locale = id.getLanguage();
        String templateSource = id.getTemplateSource();

        // Get the template
        try{
            DTemplateSetIdentifier setIdentifier = new DTemplateSetIdentifier();
            DirectoryNode templateRootNode = getStaticFileMgr().getCartridgeRoot(templateSource, StaticFileMgr.TEMPLATES);
            setIdentifier.setId(templateSource);
            setIdentifier.setType(1);

            Node localizedNode = null;
            try{
                localizedNode = templateRootNode.getNode(locale);
            } catch(Exception e){
                // locale does not exist
                Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", e);
                // A missing locale directory is logged at debug level and reported as null, like
                // the other not-found cases in this method.
                return null;
            }
            if(! (localizedNode instanceof DirectoryNode)) {
                // locale exists but is a file not a directory
                return null;
            }
            templateRootNode = (DirectoryNode) localizedNode;

            // Look up the template file within the locale directory
            Node templateFile = templateRootNode.getNode(templateNameWithPath + TEMPLATE_EXTENSION);
            if (!(templateFile instanceof FileNode)) {
                // template exists but is not a file
                return null;
            }

            // This creates a copy of the path array including the locale directory
            ArrayList<String> fullpath = new ArrayList<>();
            // The template path starts with the locale, matching what getLocalizedTemplateSet
            // produces: locale en with path {a, b} gives [en, a, b].
            fullpath.add(locale);
            fullpath.addAll(Arrays.asList(path));
            String[] fullpathArray = new String[fullpath.size()];
            fullpathArray = fullpath.toArray(fullpathArray);
            result = getTemplateInformation((FileNode) templateFile, fullpathArray, setIdentifier);
        }catch(NodeNotFoundException e){
            // template does not exist
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", e);
            result = null;
        }catch(StaticFileException e){
            // template files not accessible
            Logger.log(LogScope.DEBUG, "core", this, "core.StdInfo1", e);
            result = null;
        }

        return result;
    }


    /**
     * Files directly under startNode get pathFromRoot unchanged, while each subdirectory is
     * recursed with its own name appended, so a template's path lists the directories from the
     * walk's start down to its own, led by the locale when one was given. Every node that is not a
     * DirectoryNode is cast to FileNode, so the tree must hold only these two kinds.
     */
    private DTemplateSet getTemplateSet(DirectoryNode startNode, ArrayList<String> pathFromRoot, DTemplateSetIdentifier setIdentifier) throws StaticFileException, NodeNotFoundException, SystemException {
        String[] pathFromRootArray = pathFromRoot.toArray(new String[pathFromRoot.size()]);
        DTemplateSet templateSet = new DTemplateSet();
        Iterator subNodes = startNode.createSubNodesIterator();
        while(subNodes.hasNext()){
            Node node = (Node) subNodes.next();
            if(node instanceof DirectoryNode)    {
                ArrayList<String> subPath = new ArrayList<>();
                subPath.addAll(pathFromRoot);
                subPath.add(node.getName());
                DTemplateDirectory newdir = getTemplateDirectory((DirectoryNode) node, subPath, setIdentifier);
                templateSet.addToDirectories(newdir);
            }else{
                DTemplateInfo templateInfo = getTemplateInformation((FileNode)node, pathFromRootArray, setIdentifier);
                templateSet.addToTemplateInfos(templateInfo);
            }
        }
        return templateSet;
    }

    /**
     * Same walk as getTemplateSet one level deeper, recording nested directories as subdirectories
     * of this one; recursion depth follows directory depth.
     */
    private DTemplateDirectory getTemplateDirectory(DirectoryNode directoryNode, ArrayList<String> pathFromRoot, DTemplateSetIdentifier setIdentifier) throws StaticFileException, NodeNotFoundException, SystemException {
        String[] pathFromRootArray = pathFromRoot.toArray(new String[pathFromRoot.size()]);
        DTemplateDirectory currentDir = new DTemplateDirectory();
        currentDir.setName(directoryNode.getName());
        Iterator subNodes = directoryNode.createSubNodesIterator();
        while(subNodes.hasNext()){
            Node node = (Node) subNodes.next();
            if(node instanceof DirectoryNode)    {
                ArrayList<String> subPath = new ArrayList<>();
                subPath.addAll(pathFromRoot);
                subPath.add(node.getName());
                DTemplateDirectory newdir = getTemplateDirectory((DirectoryNode) node, subPath, setIdentifier);
                currentDir.addToSubdirectories(newdir);
            }else{
                DTemplateInfo templateInfo = getTemplateInformation((FileNode)node, pathFromRootArray, setIdentifier);
                currentDir.addToTemplateInfos(templateInfo);
            }
        }
        return currentDir;
    }
    /**
     * The extension is stripped only when present, so page.isml becomes page while readme.txt
     * keeps its full name; the same name goes to both the info and its identifier.
     */
    private DTemplateInfo getTemplateInformation(FileNode templateNode, String[] pathFromRoot, DTemplateSetIdentifier setIdentifier) {
        String name = templateNode.getName();
        if(name.endsWith(TEMPLATE_EXTENSION)){
            name = name.substring(0, name.length() - TEMPLATE_EXTENSION.length());
        }
        DTemplateInfo templateInfo = new DTemplateInfo();
        templateInfo.setName(name);
        templateInfo.setSize(templateNode.getSize());
        templateInfo.setLastModified(templateNode.lastModified());
        DTemplateIdentifier templateIdentifier = new DTemplateIdentifier();
        templateIdentifier.setName(name);
        templateIdentifier.setPath(pathFromRoot);
        templateIdentifier.setTemplateSetIdentifier(setIdentifier);
        templateInfo.setTemplateIdentifier(templateIdentifier);
        templateInfo.setReadOnly(false);
        return templateInfo;
    }

    /**
     * Each of these helpers resolves its manager through NamingMgr by name on every call, with
     * nothing cached in this class.
     */
    private DomainMgr getDomainMgr(){
        return (DomainMgr) NamingMgr.getInstance().lookupManager("DomainMgr");
    }

    private CartridgeMgr getCartridgeMgr(){
        return (CartridgeMgr) NamingMgr.getInstance().lookupManager("CartridgeMgr");
    }

    private StaticFileMgr getStaticFileMgr(){
        return (StaticFileMgr) NamingMgr.getInstance().lookupManager("StaticFileMgr");
    }

    private TemplateMgr getTemplateMgr() {
        return (TemplateMgr) NamingMgr.getInstance().lookupManager("TemplateMgr");
    }
}
