/* Stand-in for the vendor's libmgrid (kr.co.belrator.mgrid.Downloader): the same engine as mstreamgrid.c. */
#include "mstreamgrid.c"
